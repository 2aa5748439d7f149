/*
 * The two screens are chained by a started-for-result intent. The typed number travels to
 * GetActivity as the num extra, and GetActivity's result is handed back so InputNumActivity can
 * finish with RESULT_OK. The server order gets its waybill first, so the typed number has
 * something to match.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** 提货扫单：手输运单号（InputNumActivity），核对订单后定位并提交（GetActivity）。 */
public class InputNumActivityTest extends OrderJobTest {

    private static final String ORDER = "DD20240601001", WAYBILL = "SF1234567";

    @Test
    public void entersTheWaybillAndPicksTheGoodsUp() throws Exception {
        loginAsDriver();
        JsonObject o = give(ORDER, 6);
        // The typed number is checked against this field. "SF12345", a prefix of it, is rejected,
        // while the full value passes.
        o.addProperty("expressCode", WAYBILL);
        InputNumActivity in = Robolectric.buildActivity(InputNumActivity.class,
                new android.content.Intent().putExtra("id", ORDER)).setup().get();
        EditText num = in.findViewById(R.id.et_num);
        in.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入运单号吧!", ShadowToast.getTextOfLatestToast());
        num.setText("SF12345");
        in.findViewById(R.id.btn_sure).performClick();
        assertEquals("运单号不正确!", ShadowToast.getTextOfLatestToast());
        num.setText(WAYBILL);
        in.findViewById(R.id.btn_sure).performClick();
        ShadowActivity.IntentForResult toGet = shadowOf(in).getNextStartedActivityForResult();
        assertEquals(WAYBILL, toGet.intent.getStringExtra("num"));

        GetActivity get = Robolectric.buildActivity(GetActivity.class, toGet.intent).setup().get();
        TextView addr = get.findViewById(R.id.tv_addr);
        // The address stays empty until the order reply fills the screen, so its length signals
        // that the order has loaded.
        waitUntil("the order", () -> addr.getText().length() > 0);
        assertEquals("福田区金田路2026号", addr.getText().toString());
        assertEquals("李女士", text(get, R.id.tv_name));
        assertEquals("订单编号：" + ORDER, text(get, R.id.tv_order));

        // The fix is set before confirming, and its latitude later shows up in preferences as the
        // string "22.5367".
        simulateLocation(22.5367, 114.0596);
        get.findViewById(R.id.btn_sure).performClick();
        waitUntil("picked up", get::isFinishing);
        assertEquals("取货成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, o.get("status").getAsInt());
        assertEquals("22.5367", sp().getStringData("latitude", ""));

        // Robolectric does not deliver results between separately built activities, so
        // GetActivity's result code and intent are passed back to InputNumActivity by hand.
        shadowOf(in).receiveResult(toGet.intent, shadowOf(get).getResultCode(), shadowOf(get).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertTrue(in.isFinishing());
    }
}
