/*
 * Location is simulated before the screen opens, so the fix the screen takes at start reaches
 * preferences. The save button is then tried before and after a photo. Success finishes the screen
 * with RESULT_OK, and the order's live JSON shows status 9 and an upload path.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 拍照装货：打开时定位，拍照后上传装货照片，订单进入已装货。 */
public class LoadingAndDischargingActivityTest extends OrderJobTest {

    private static final String ORDER = "DD20240601001";

    @Test
    public void photographsTheLoadAndUploadsIt() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 7);
        simulateLocation(22.5367, 114.0596);
        LoadingAndDischargingActivity a = Robolectric.buildActivity(LoadingAndDischargingActivity.class,
                new Intent().putExtra("id", ORDER)).setup().get();
        waitUntil("the fix", () -> "22.5367".equals(sp().getStringData("latitude", "")));
        // Opening with a location already available raises no toast.
        assertNull(ShadowToast.getLatestToast());

        a.findViewById(R.id.mSave).performClick();
        assertEquals("请先拍照，在上传。", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.mPhotograph).performClick();
        // The camera is answered without first checking its intent, unlike OrderJobTest.shoot.
        answerCamera(a);
        a.findViewById(R.id.mSave).performClick();
        waitUntil("loaded", a::isFinishing);
        assertEquals("装货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(9, o.get("status").getAsInt());
        assertTrue(o.get("loadingUploadImg").getAsString().contains("/upload/"));
    }
}
