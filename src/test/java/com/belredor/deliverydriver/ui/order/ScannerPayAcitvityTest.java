/*
 * Drives the scan-to-pay screen under Robolectric against the server object inherited from
 * OrderJobTest. open() logs in, hands the driver an order at status 13, launches the screen with
 * the amounts as extras, and waits for the QR image. One test advances the main looper so the
 * once-a-second payment poll keeps running until the server marks the order paid. The other test
 * switches the order to cash through the title bar's confirm dialog.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 扫码收款：订单详情“扫码收款”确认后打开，显示微信收款码并每秒查询是否已付。 */
public class ScannerPayAcitvityTest extends OrderJobTest {

    private static final String ORDER = "DD20240601001";

    /** 订单详情按收款金额（wxpayamount 的答复）放进 Intent 的参数 */
    private ScannerPayAcitvity open(double coupon, int couponType) throws Exception {
        loginAsDriver();
        give(ORDER, 13);
        Intent i = new Intent(app(), ScannerPayAcitvity.class).putExtra("ordNum", ORDER).putExtra("amount", 63.0)
                .putExtra("totalIncome", 57.7).putExtra("couponAmount", coupon).putExtra("reliefAmount", 0.0)
                .putExtra("rewardAmount", 2.0).putExtra("couponType", couponType);
        // setup() takes the activity through create, start and resume; the QR image is set later,
        // so open() waits for it before returning.
        ScannerPayAcitvity a = Robolectric.buildActivity(ScannerPayAcitvity.class, i).setup().get();
        ImageView qr = a.findViewById(R.id.mScannerIcon);
        waitUntil("the QR code", () -> qr.getDrawable() != null);
        return a;
    }

    @Test
    public void showsTheQrCodeUntilTheOwnerPays() throws Exception {
        ScannerPayAcitvity a = open(0, 0);
        // The amount extra 63.0 is shown with two decimals and the 元 suffix.
        assertEquals("63.00元", text(a, R.id.mPayment));
        // 微信支付的替身答未付：收款码一直显示（轮询每秒一次）
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil("the polls", () -> true);
        // Three idle seconds of unpaid answers must leave the screen open.
        assertFalse(a.isFinishing());

        // markPaid comes before the next one-second tick so that this poll sees the payment.
        server.markPaid(ORDER, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent done = nextActivity(PaySuccessActivity.class);
        assertTrue(a.isFinishing());
        PaySuccessActivity ok = Robolectric.buildActivity(PaySuccessActivity.class, done).setup().get();
        // The success page shows 57.7, which matches the totalIncome extra rather than the 63.0
        // amount.
        assertEquals("57.7", text(ok, R.id.mPayMoney));
    }

    @Test
    public void switchesTheOrderToCash() throws Exception {
        // 券类型 2、3 的优惠券不并进应收现金，在确认框里单列
        ScannerPayAcitvity a = open(10.0, 2);
        a.findViewById(R.id.title_view_tv_right).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        String detail = ((TextView) d.findViewById(R.id.dialog_util_scanner_detail)).getText().toString();
        // The 63.00 due and the 10.00 coupon sit on separate lines; startsWith leaves any later
        // lines unchecked.
        assertTrue(detail, detail.startsWith("应收金额：￥63.00\n优惠券：￥10.00"));
        d.findViewById(R.id.dialog_sure).performClick();
        waitUntil("cash", a::isFinishing);
        assertEquals("修改支付方式成功", ShadowToast.getTextOfLatestToast());
        // After confirming, the server's order record holds payType 1.
        assertEquals(1, orderState(ORDER).get("payType").getAsInt());
    }
}
