/*
 * Starts the camera or the gallery picker and turns the result into an image file plus a reduced
 * bitmap. The camera path writes straight into a timestamped file that the caller keeps. The
 * gallery path copies the picked content into a new file of the same kind. Both paths end in
 * result, which loads the bitmap through ImageUtil. They give null whenever there is no file, the
 * copy fails or no bitmap can be read.
 */
package com.belredor.deliverydriver.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 拍照 / 从相册选图。请求码：1 拍照，2 相册；结果在 onActivityResult 里交给
 * onStartCammeraResult / onStartPicDepotResult，返回的 map 含 "path"（图片文件）和 "bitmap"（缩小后的图）。
 */
public class TakePictureUtil {

    /**
     * The caller's onActivityResult tells the two flows apart by these codes, 1 for camera and 2
     * for album.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;

    /**
     * 打开相机，照片写到返回的文件里（调用方要保存它，结果回来时再传给 onStartCammeraResult）。
     */
    public File startCamera(Activity activity) {
        // The file is only named here. The camera app creates it, which is why the result step
        // checks that it exists and is not empty.
        File file = newFile(activity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save a full-size image to this file instead of returning a
        // thumbnail in the Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
        return file;
    }

    public void selectPictrue(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 相机没有写出照片（取消拍照）或读不出图片时为 null。
     */
    public HashMap<String, Object> onStartCammeraResult(Activity activity, File file, int width, int height) {
        // A cancelled capture leaves the file missing or zero bytes long, so either case counts as
        // no photo.
        if (file == null || !file.exists() || file.length() == 0) {
            return null;
        }
        return result(file, width, height);
    }

    /**
     * 把选中的图片复制成本地文件再读取；没有选图或读不出时为 null。
     */
    public HashMap<String, Object> onStartPicDepotResult(Activity activity, Intent data, int width, int height) {
        // data is null when the user backs out of the picker.
        if (data == null || data.getData() == null) {
            return null;
        }
        File file = newFile(activity);
        // The picked item is a content Uri, so its bytes are copied into the photo directory to
        // get a real file path.
        if (!copy(activity, data.getData(), file)) {
            return null;
        }
        return result(file, width, height);
    }

    private HashMap<String, Object> result(File file, int width, int height) {
        // The width and height are passed to ImageUtil.loadBitmap, and a null bitmap from it makes
        // the whole result null.
        Bitmap bitmap = ImageUtil.loadBitmap(width, height, file.getAbsolutePath(), true);
        if (bitmap == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("path", file.getAbsolutePath());
        map.put("bitmap", bitmap);
        return map;
    }

    /**
     * 把 uri 指向的内容复制到 file，成功时为 true。
     */
    static boolean copy(Context context, Uri uri, File file) {
        try {
            // openInputStream can return null for a provider that has no data, and that case is
            // treated as a failed copy.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private File newFile(Activity activity) {
        // The name is "IMG_" plus the current milliseconds, placed in the directory from
        // SdcardUtil.getCaremaPath, which creates it if needed.
        return new File(SdcardUtil.getCaremaPath(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
