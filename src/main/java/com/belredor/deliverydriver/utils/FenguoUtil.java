package com.belredor.deliverydriver.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开选图页（PhotoWallActivity）。选好后 onActivityResult 的 data 里
 * "photo_result" 是图片文件路径数组；取消时 data 为 null。
 */
public class FenguoUtil {

    /**
     * @param cameraPath  选中的图片复制到这个目录
     * @param maxCount    最多选几张（选图页每次返回一张）
     * @param type        选图方式（PhotoWallType）
     * @param showCamera  是否提供拍照（选图页只从相册选）
     * @param requestCode 回到调用方 onActivityResult 的请求码
     */
    public static void openPhotoWallActivity(Activity activity, String cameraPath, int maxCount, int type,
                                             boolean showCamera, int requestCode) {
        Intent intent = new Intent(activity, PhotoWallActivity.class);
        intent.putExtra(PhotoWallActivity.EXTRA_DIR, cameraPath);
        activity.startActivityForResult(intent, requestCode);
    }
}
