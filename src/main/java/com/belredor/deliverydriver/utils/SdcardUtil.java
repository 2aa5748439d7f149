/*
 * Resolves app-private directories for photos and cached downloads. When external storage is
 * unavailable, each method falls back to the matching internal directory, so it always returns a
 * path.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdcardUtil {

    /**
     * 拍照图片的保存目录（应用外部存储 Pictures，不可用时用内部存储），目录不存在时创建。
     */
    public static String getCaremaPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is not mounted, which sends photos
        // to files/pictures instead.
        if (dir == null) dir = new File(context.getFilesDir(), "pictures");
        // The mkdirs result is ignored: it is false when the directory already exists, and that is
        // also a usable outcome.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 外部缓存目录（下载的安装包放这里），不可用时用内部缓存目录。
     */
    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // No mkdirs is needed here because the cache directories returned by Context already
        // exist.
        if (dir == null) dir = context.getCacheDir();
        return dir.getAbsolutePath();
    }
}
