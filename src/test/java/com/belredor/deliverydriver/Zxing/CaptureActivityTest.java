/*
 * Drives the bus page's QR scan from end to end. A QR code holding a JSON account is rendered to a
 * temporary PNG. The page's JavaScript bridge starts the scanner for a result, the scanner's first
 * content child opens the image picker, and the picked file is decoded. The scanner's result then
 * goes back to the bus page, which must load the transfer page for the scanned account.
 */
package com.belredor.deliverydriver.Zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.home.BancheWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivityTest extends JobTest {

    /** The bus page's 扫一扫: the picked QR image is decoded and its account opens the transfer page. */
    @Test
    public void scannedQrCodeOpensItsPage() throws Exception {
        loginAsDriver();
        // The payload is JSON with codeType 1 and an account number; the final assertion expects
        // that account in the loaded page's query.
        BitMatrix m = new QRCodeWriter().encode("{\"codeType\":\"1\",\"account\":\"13900139000\"}", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Modules are painted black and the rest white, so the image decodes like a
                // printed code.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", png);

        BancheWebViewActivity bus = Robolectric.buildActivity(BancheWebViewActivity.class).setup().get();
        WebView web = bus.findViewById(R.id.web_view);
        // Confirm that the page's script really calls android.qrCode() before the bridge method is
        // called directly, since the WebView runs no script here.
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("android.qrCode()"));
        ((BancheWebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).qrCode();
        ShadowActivity.IntentForResult scan = shadowOf(bus).getNextStartedActivityForResult();
        assertEquals(66, scan.requestCode);

        // Launch the scanner with the exact intent the bus page sent, then tap its first content
        // child, which must request ACTION_GET_CONTENT.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Return the PNG's file Uri as the picked image; the scanner must decode it and finish.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(capture.isFinishing());

        // Robolectric does not route a finished activity's result to its caller, so the scanner's
        // code and intent are passed back by hand.
        shadowOf(bus).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.endsWith("driver_merge/class/banche/myinfo/accounts.html?moblie=13900139000"));
    }
}
