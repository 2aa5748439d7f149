/*
 * Reads a picture from a content Uri, decodes a QR code in it, and returns the text to the caller.
 * A tap on the full-screen label starts a content picker. The picker's reply and any data Uri on
 * the launching Intent both go through the Uri decoder, which loads the image and passes it to the
 * static Bitmap decoder. On success the screen finishes. On failure it stays open with a toast, so
 * the user can pick again.
 */
package com.belredor.deliverydriver.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

/**
 * 扫一扫. The camera is a device this build does not drive: the screen decodes the picture it is
 * given (the Intent's data Uri, or one picked from the gallery) and returns the QR code's text in
 * the "result" extra.
 */
public class CaptureActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText("从相册选择二维码图片");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK);
            }
        });
        setContentView(tv);
        // A Uri handed in at launch is decoded at once, after the label is shown, so a failure
        // still leaves the picker label on screen.
        if (getIntent().getData() != null) {
            decode(getIntent().getData());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a reply with no Uri, is ignored and the screen stays as it is.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decode(data.getData());
        }
    }

    private void decode(Uri uri) {
        String text = null;
        // try-with-resources closes the stream even when decoding fails; any exception is only
        // logged and ends in the failure toast.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // BitmapFactory gives null when the bytes are not an image it can read.
            if (bitmap != null) {
                text = decode(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (text == null) {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller reads the text from the "result" extra of the returned Intent.
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }

    /**
     * The QR code's text, or null when the picture holds none.
     */
    static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One ARGB int per pixel, so a 4000×3000 picture needs 12,000,000 ints in memory.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // The pixels become luminance, HybridBinarizer turns that into black and white, and
            // QRCodeReader looks for a single QR code. Other barcode formats are not tried.
            // ReaderException covers not found, checksum and format failures, and each of them
            // gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
