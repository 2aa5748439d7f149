/*
 * Checks the paid-bill screen by fetching the wxpaystatus answer from the server for a paid order.
 * Its data object is deserialized by Gson into ScannerPayMode and passed as the Serializable
 * "Mode" extra.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.ScannerPayMode;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 扫码收款的账单详情：订单详情查到微信已付（wxpaystatus 的 status 为 true）时，带着那份答复打开。 */
public class ScannerSuccessDetailActivityTest extends OrderJobTest {

    private static final String ORDER = "DD20240601001";

    @Test
    public void showsThePaidBill() throws Exception {
        loginAsDriver();
        // The order is assigned to the logged-in account before its pay status is queried.
        orderState(ORDER).addProperty("driver", ACCOUNT);
        server.markPaid(ORDER, 6);
        JsonObject data = post(Config.namesPaceNew + "/v222/pay/wxpaystatus/" + ORDER, "").getAsJsonObject("data");
        Bundle bundle = new Bundle();
        bundle.putSerializable("Mode", new Gson().fromJson(data, ScannerPayMode.class));
        ScannerSuccessDetailActivity a = Robolectric.buildActivity(ScannerSuccessDetailActivity.class,
                new Intent(app(), ScannerSuccessDetailActivity.class).putExtras(bundle)).setup().get();
        // Amounts here keep one decimal (57.7, 65.0元), unlike the two-decimal 63.00元 on the scan
        // page.
        assertEquals("57.7", text(a, R.id.mPayMoney));
        assertEquals("57.7元", text(a, R.id.mPayMoneyData));
        assertEquals("65.0元", text(a, R.id.mScannerPay));
        assertEquals("0.0元", text(a, R.id.mCoupon));
        assertEquals("2.0元", text(a, R.id.mRewardAmount));
    }
}
