/*
 * Runs the photo sign-off for an order at status 9. The screen is launched with the order's
 * end-point coordinates and a simulated device location. One button first takes the picture and
 * then, once its text reads 上传, uploads it. Success finishes the screen with RESULT_OK, and the
 * server's order moves to 13 with a stored image URL.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 拍照签收：订单详情在状态 9 时打开，拍照后定位并上传，订单完成。 */
public class TakePicActivityTest extends OrderJobTest {

    private static final String ORDER = "DD20240601001";

    @Test
    public void photographsTheDeliveryAndCompletesTheOrder() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 9);
        JsonObject end = o.getAsJsonObject("endAddress");
        Intent i = new Intent(app(), TakePicActivity.class).putExtra("lat", end.get("lat").getAsDouble())
                .putExtra("lng", end.get("lng").getAsDouble()).putExtra("id", ORDER);
        // The location is set before setup() so it is already in place when the activity starts.
        simulateLocation(22.5226, 113.9353);
        TakePicActivity a = Robolectric.buildActivity(TakePicActivity.class, i).setup().get();
        Button shutter = a.findViewById(R.id.btn_sure);
        shutter.performClick();
        // answerCamera feeds the camera result back; only after that does the shutter turn into
        // the upload button.
        answerCamera(a);
        assertEquals("上传", shutter.getText().toString());

        shutter.performClick();
        waitUntil("signed off", a::isFinishing);
        assertEquals("订单确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(13, o.get("status").getAsInt());
        assertTrue(o.get("completeUploadImg").getAsString().contains("/upload/"));
    }
}
