/*
 * Walks a reassignment request from the transport screen. The title-bar action and its warning
 * lead to GiveupActivity, which needs a reason before it hands the order back. The order's live
 * JSON is then checked to show it back in the pool.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class GiveupActivityTest extends OrderJobTest {

    @Test
    public void asksForReassignmentWithAReason() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601005";
        JsonObject o = give(orderNum, 6);
        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class,
                new Intent(app(), TransportActivity.class).putExtra("id", orderNum)).setup().get();
        // The right title action is clicked only after it becomes visible on the loaded screen.
        waitUntil("going to the sender", () -> transport.findViewById(R.id.title_view_tv_right).isShown());
        transport.findViewById(R.id.title_view_tv_right).performClick();
        // In this warning it is the cancel button that continues; it starts the reassignment
        // screen for a result.
        alert("\n1、申请改派将会降低您的服务信誉").findViewById(R.id.cancel_btn).performClick();
        ShadowActivity.IntentForResult toGiveup = shadowOf(transport).getNextStartedActivityForResult();

        GiveupActivity giveup = Robolectric.buildActivity(GiveupActivity.class, toGiveup.intent).setup().get();
        giveup.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请填写详细原因吧!", ShadowToast.getTextOfLatestToast());
        ((CheckBox) giveup.findViewById(R.id.cb_reason_3)).setChecked(true);
        assertEquals("无法联系货主", text(giveup, R.id.et));
        giveup.findViewById(R.id.bt_confirm).performClick();
        nextActivity(OrderDetailActivity.class);
        assertEquals("返单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(giveup.isFinishing());
        // Confirming finishes both the reason screen and the transport screen behind it, and opens
        // the order detail.
        assertTrue(transport.isFinishing());
        // 订单离开了这位司机，重新开放给别人抢
        assertFalse(o.has("driver"));
        assertEquals(1, o.get("status").getAsInt());
        assertEquals("无法联系货主", o.get("returnReason").getAsString());
    }
}
