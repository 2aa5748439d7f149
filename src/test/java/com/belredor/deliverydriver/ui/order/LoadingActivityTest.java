/*
 * Runs one order through loading and unloading on the same screen, whose title and button follow
 * the order status: 7 shows loading with a depart button, and 11 shows unloading. Departing
 * requires a photo first. The receipt photo uploads by itself. Confirming the unload opens the
 * collect screen with the payer taken from the order.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoadingActivityTest extends OrderJobTest {

    /** 货到付款（收货方付现金）、有一个途经点的订单 */
    private static final String ORDER = "DD20240601002";

    private LoadingActivity open() {
        Intent i = new Intent(app(), LoadingActivity.class).putExtra("id", ORDER);
        LoadingActivity l = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
        TextView title = l.findViewById(R.id.title_view_tv_text);
        // Both the title and the confirm button are filled from the order reply, so the screen
        // counts as ready only when both have text.
        waitUntil("simpledetail", () -> title.getText().length() > 0 && text(l, R.id.confirm).length() > 0);
        return l;
    }

    @Test
    public void loadsWithAPhotoDepartsAndUnloadsWithTheReceipt() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 7);
        LoadingActivity load = open();
        assertEquals("装货中", title(load));
        TextView confirm = load.findViewById(R.id.confirm);
        assertEquals("出发", confirm.getText().toString());
        confirm.performClick();
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        // a cancelled camera brings no "上传成功" dialog that would load without a photo
        load.findViewById(R.id.pick).performClick();
        // The camera intent is answered as cancelled, with no data.
        shadowOf(load).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // getShownDialogs also returns dialogs already dismissed, so each one is tested for being
        // both showing and the upload prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.dialog_operate_content) != null);
        }

        load.findViewById(R.id.pick).performClick();
        shoot(load);
        // The OK button of this prompt accepts the photo, loads the goods and moves on to the
        // transport screen.
        alert("点击否，可重新拍照").findViewById(R.id.ok_btn).performClick();
        nextActivity(TransportActivity.class);
        assertTrue(o.get("loadingUploadImg").getAsString().length() > 0);
        assertEquals(10, o.get("status").getAsInt());

        // The status is set to 11 on the server side, so that reopening the screen puts it in
        // unloading mode.
        o.addProperty("status", 11);
        LoadingActivity unload = open();
        assertEquals("卸货中", title(unload));
        unload.findViewById(R.id.pick).performClick();
        shoot(unload);
        // The receipt uploads as soon as the photo arrives, and the upload tip appearing marks
        // that point.
        waitUntil("receipt uploaded", () -> unload.findViewById(R.id.upload_tip).isShown());
        assertTrue(o.has("completeUploadImg"));
        unload.findViewById(R.id.confirm).performClick();
        Intent pay = nextActivity(PayViewActivity2.class);
        assertEquals(13, pay.getIntExtra("status", 0));
        // Payer 2 matches the cash-on-delivery order described on ORDER.
        assertEquals(2, pay.getIntExtra("payer", 0));
        assertEquals(13, o.get("status").getAsInt());
    }
}
