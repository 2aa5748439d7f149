/*
 * Encodes text into a QR code with ZXing, paints each module as an opaque black or white pixel in
 * an ARGB bitmap, and writes the bitmap as a PNG to the given path, reporting success as a
 * boolean.
 */
package com.belredor.deliverydriver.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片文件（收款码）。
 */
public class QRCodeUtil {

    /**
     * 把 content 编成 width x height 的二维码，保存到 filePath（调用方都不带 logo，传 null）。
     *
     * @return 成功写出文件时为 true
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Null or empty content returns false before any encoding is done or any file is written.
        if (content == null || content.length() == 0) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest error correction, so the code still decodes when partly
            // damaged. MARGIN 1 keeps the quiet zone to one module, narrower than the default.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row at index y * width + x, so for width 300 the point (2,
            // 1) lands at 302.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // The result is compress's own success flag, and the finally block closes the
                // stream whichever way it ends.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Encoding and file errors are printed and reported as false.
        return false;
    }
}
