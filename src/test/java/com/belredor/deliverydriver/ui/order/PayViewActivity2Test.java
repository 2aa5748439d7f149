/*
 * Covers the payment screens: PayViewActivity2 collects money, ModifyFeeActivity adds extra fees,
 * and OrderPayedActivity shows the receipt. Payment is detected by a once-a-second poll. The tests
 * therefore advance the main looper one second at a time and flip the server's paid state with
 * markPaid between polls. After the screens act, each test reads the order's live JSON to check
 * status and payment flags.
 */
package com.belredor.deliverydriver.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.belredor.deliverydriver.R;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PayViewActivity2Test extends OrderJobTest {

    private PayViewActivity2 open(String orderNum, int status, int payType, int payer) {
        // The extras carry the order's status, payment type and payer; tempNotPay is false in
        // every call.
        Intent i = new Intent(app(), PayViewActivity2.class).putExtra("id", orderNum).putExtra("status", status)
                .putExtra("tempNotPay", false).putExtra("payType", payType).putExtra("payer", payer);
        return Robolectric.buildActivity(PayViewActivity2.class, i).setup().get();
    }

    /** 扫码付款的轮询每秒一次：一秒过去，等它的答复到达 */
    private void aSecondPasses() {
        // idleFor runs everything the main looper has due within that second, which includes the
        // next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the poll", () -> true);
    }

    /**
     * Reads the QR code drawn on screen. The bitmap's pixels are copied row by row into an int
     * array, which ZXing treats as luminance, binarizes and decodes; decode throws if no code is
     * found, failing the test.
     */
    private static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void collectsByWeChatQrPolledUntilPaid() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601001";
        JsonObject o = give(orderNum, 9);
        PayViewActivity2 pay = open(orderNum, 9, 6, 1);
        ImageView code = pay.findViewById(R.id.scanIcon);
        waitUntil("the QR code", () -> code.getDrawable() instanceof BitmapDrawable);
        // The code carries a WeChat pay URL ending in the order number.
        assertEquals("weixin://wxpay/bizpayurl?pr=" + orderNum, qr(code));
        assertEquals("￥65.00", text(pay, R.id.tvAmount));
        assertEquals("2.0元", text(pay, R.id.wx_award));

        // The first poll finds the order unpaid, so the title stays "收款".
        aSecondPasses();
        assertEquals("收款", title(pay));
        server.markPaid(orderNum, 6);
        aSecondPasses();
        // Once markPaid has run, the next poll switches the screen to the bill view, showing the
        // paid total and the commission.
        waitUntil("the bill", () -> "账单详情".equals(title(pay)));
        assertEquals("57.7元", text(pay, R.id.payedTotal));
        assertEquals("-￥6.30", text(pay, R.id.commissionTv));

        byText(pay, "完成").performClick();
        // "完成" returns the driver to transport and moves the order to status 10.
        nextActivity(TransportActivity.class);
        assertEquals(10, o.get("status").getAsInt());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void changesFeesWithinTheirCapsThenCollectsCash() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601002";
        JsonObject o = give(orderNum, 13);
        // the order carries a 30 yuan truckage fee
        o.addProperty("truckageAmount", 30.0);
        // Both totals are raised by the same 30, so they agree with the added truckage fee.
        for (String total : new String[]{"amount", "driverAmount"}) {
            o.addProperty(total, o.get(total).getAsDouble() + 30);
        }
        PayViewActivity2 pay = open(orderNum, 13, 1, 2);
        waitUntil("the cash amount", () -> "￥97.40".equals(text(pay, R.id.tvAmount)));
        assertTrue(pay.findViewById(R.id.title_view_tv_right).isShown());
        pay.findViewById(R.id.title_view_tv_right).performClick();
        ShadowActivity.IntentForResult toModify = shadowOf(pay).getNextStartedActivityForResult();
        ModifyFeeActivity modify = Robolectric.buildActivity(ModifyFeeActivity.class, toModify.intent).setup().get();
        // Waits for the original price and for the latest dialog to be hidden, so typed values
        // meet the caps the screen has loaded.
        waitUntil("the fee caps", () -> "原价￥101.00".equals(text(modify, R.id.baseAmountTv)) && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("30", text(modify, R.id.truckageAmountEd));
        // 每项费用不能超过后台给的上限（路桥 200、等候 100、停车 50）
        ((EditText) modify.findViewById(R.id.tollAmountEd)).setText("250");
        assertEquals("已达最大上限", ShadowToast.getTextOfLatestToast());
        // A value over the cap is clamped back to the cap, with a toast.
        assertEquals("200", text(modify, R.id.tollAmountEd));
        // a lone decimal point counts as nothing yet
        ((EditText) modify.findViewById(R.id.waitAmountEd)).setText(".");
        ((EditText) modify.findViewById(R.id.waitAmountEd)).setText("120");
        // A lone "." is accepted, and 120 is then clamped to the wait cap of 100.
        assertEquals("100", text(modify, R.id.waitAmountEd));
        ((EditText) modify.findViewById(R.id.parkAmountEd)).setText("50");
        // Resetting the toasts ensures the toast checked next comes from the plus button, not from
        // the earlier clamps.
        ShadowToast.reset();
        modify.findViewById(R.id.addParkAmount).performClick();
        assertEquals("已达最大上限", ShadowToast.getTextOfLatestToast());
        assertEquals("50", text(modify, R.id.parkAmountEd));
        // 451.00 is the original 101.00 plus toll 200, wait 100 and parking 50.
        assertEquals("￥451.00", text(modify, R.id.modefyAmountTv));

        modify.findViewById(R.id.confirm).performClick();
        alert("本单修改后的价格为￥451.00元").findViewById(R.id.ok_btn).performClick();
        waitUntil("the fees saved", () -> modify.isFinishing());
        assertEquals(200, o.get("tollAmount").getAsInt());
        assertEquals(100, o.get("waitFee").getAsInt());
        // The modify screen's result is passed back by hand, with no data intent, after which the
        // pay screen is expected to reload its amount.
        shadowOf(pay).receiveResult(toModify.intent, shadowOf(modify).getResultCode(), null);
        // The cash due grows by the same 350 added in fees: 97.40 + 350 = 447.40.
        waitUntil("the new amount", () -> "￥447.40".equals(text(pay, R.id.tvAmount)));

        // 已收现金：确认后按现金结单
        assertEquals("已收现金", text(pay, R.id.dontPay));
        pay.findViewById(R.id.dontPay).performClick();
        // Confirming this prompt settles the order as paid in cash: payType 1, isPay true and
        // status 17.
        alert("确认后将无法修改支付方式。").findViewById(R.id.ok_btn).performClick();
        Intent done = nextActivity(ServerSuccessActivity.class);
        assertEquals(1, done.getIntExtra("payType", 0));
        assertTrue(o.get("isPay").getAsBoolean());
        assertEquals(17, o.get("status").getAsInt());
    }

    @Test
    public void balanceOrderWaitsOnTheReceiptUntilPaid() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601003";
        JsonObject o = give(orderNum, 11);
        Intent i = new Intent(app(), LoadingActivity.class).putExtra("id", orderNum);
        LoadingActivity unload = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
        // At status 11 this order's confirm button reads "卸货完毕". Pressing it tells the shipper to
        // pay from balance instead of opening the collect screen.
        waitUntil("unloading", () -> "卸货完毕".equals(text(unload, R.id.confirm)));
        unload.findViewById(R.id.confirm).performClick();
        alert("已通知货主使用余额付款").findViewById(R.id.ok_btn).performClick();
        Intent toPayed = nextActivity(OrderPayedActivity.class);
        // Unloading moves the order to status 13 while it waits for payment.
        assertEquals(13, o.get("status").getAsInt());

        OrderPayedActivity payed = Robolectric.buildActivity(OrderPayedActivity.class, toPayed).setup().get();
        waitUntil("the receipt", () -> "收款明细".equals(title(payed)));
        aSecondPasses();
        // While the order is unpaid, the receipt screen stays open through a poll.
        assertFalse(payed.isFinishing());
        server.markPaid(orderNum, 3);
        aSecondPasses();
        Intent toPay = nextActivity(PayViewActivity2.class);
        // Once the order is paid with payType 3, the receipt screen closes and opens the collect
        // screen with that payType and payer 2.
        assertEquals(3, toPay.getIntExtra("payType", 0));
        assertEquals(2, toPay.getIntExtra("payer", 0));
        assertTrue(payed.isFinishing());
    }

    @Test
    public void cashOrderConfirmedOnTheReceiptAfterUnloadingIsSettled() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601005"; // 发货人付现金
        JsonObject o = give(orderNum, 13);
        Intent i = new Intent(app(), OrderPayedActivity.class).putExtra("id", orderNum);
        OrderPayedActivity payed = Robolectric.buildActivity(OrderPayedActivity.class, i).setup().get();
        waitUntil("the receipt", () -> "收款明细".equals(title(payed)));
        // confirm is called directly with a null view rather than through a button.
        payed.confirm(null);
        assertEquals(1, nextActivity(ServerSuccessActivity.class).getIntExtra("payType", 0));
        // For this shipper-pays-cash order, confirming from the receipt records it as paid, with
        // payType 1 sent on.
        assertTrue(o.get("isPay").getAsBoolean());
    }

    @Test
    public void detailsOfAPaidBillStayOpen() throws Exception {
        loginAsDriver();
        String orderNum = "DD20240601001";
        give(orderNum, 9);
        server.markPaid(orderNum, 6);
        PayViewActivity2 pay = open(orderNum, 9, 6, 1);
        waitUntil("the bill", () -> "账单详情".equals(title(pay)));
        pay.findViewById(R.id.detail).performClick();
        OrderPayedActivity details = Robolectric.buildActivity(OrderPayedActivity.class, nextActivity(OrderPayedActivity.class)).setup().get();
        aSecondPasses();
        // Opened from a bill that is already paid, the receipt screen does not close on its poll.
        // This differs from the balance case above, where the payment turning up closes it.
        assertFalse(details.isFinishing());
    }
}
