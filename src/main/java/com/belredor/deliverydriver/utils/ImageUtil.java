/*
 * Loads a downscaled, optionally upright bitmap through ClippingPicture, then re-encodes it as
 * JPEG at quality 90, returned either as an in-memory stream or as a Base64 string.
 */
package com.belredor.deliverydriver.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传图片：读取缩小后的图片，转成 jpg 流或 Base64 串。
 */
public class ImageUtil {

    /**
     * 读取 path 的图片并缩小到 width x height 以内；rotate 为 true 时按 EXIF 方向转正。读不出时为 null。
     */
    public static Bitmap loadBitmap(int width, int height, String path, boolean rotate) {
        Bitmap bitmap = ClippingPicture.decodeResizeBitmapSd(path, width, height);
        // A null bitmap passes through rotateBitmap unchanged, so an unreadable path still yields
        // null.
        return rotate ? ClippingPicture.rotateBitmap(bitmap, ClippingPicture.readPictureDegree(path)) : bitmap;
    }

    public static InputStream Bitmap2InputStream(Bitmap bitmap) {
        return new ByteArrayInputStream(toJpeg(bitmap));
    }

    public static String BitmapBase64(Bitmap bitmap) {
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        return Base64.encodeToString(toJpeg(bitmap), Base64.NO_WRAP);
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }
}
