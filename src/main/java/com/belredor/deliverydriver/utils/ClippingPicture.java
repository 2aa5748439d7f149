/*
 * Prepares photos for upload. decodeResizeBitmapSd reads a file at a reduced power-of-two sample
 * size, readPictureDegree and rotateBitmap turn it upright from its EXIF orientation, and
 * compressImage lowers JPEG quality in steps until the bytes fit MAX_BYTES before writing a cache
 * file. The methods share no state, and callers chain decode, rotate, then compress.
 */
package com.belredor.deliverydriver.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.belredor.deliverydriver.DeliverydriverApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片处理：按尺寸缩小读取、按拍摄方向旋转、压缩成 jpg 文件。
 */
public class ClippingPicture {

    /** 压缩后的目标大小 */
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * 照片 EXIF 里记录的旋转角度（0/90/180/270），读不到时为 0。
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file or one without EXIF data is treated as needing no rotation.
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returning the input unchanged avoids allocating a copy when there is nothing to rotate.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 读取图片，按 2 的倍数缩小到不超过 width x height（取大的一边比较，不分横竖）；读不出时为 null。
     */
    public static Bitmap decodeResizeBitmapSd(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(width, height);
        int sample = 1;
        // The sample size doubles while the halved long side stays at or above the larger bound.
        // For example, a 3000px side with bound 1000 gives sample 2 (1500 ≥ 1000, then 750 <
        // 1000), so the decoded side is 1500px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩成 jpg（质量逐步降低，直到约 200KB 以内）写进缓存目录；图片为空或写失败时为 null。
     */
    public static File compressImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 90 to a floor of 10, so there are at most nine encodings. If
        // even quality 10 exceeds MAX_BYTES, that output is written anyway.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        File file = new File(SdcardUtil.getExternalCacheDir(DeliverydriverApplication.applicationContext),
                "upload_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                baos.writeTo(out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
