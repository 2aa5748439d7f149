/*
 * Starts the bank top-up screen with an amount, waits until it starts the UnionPay screen for a
 * result, and checks that the transaction number it passes is the one the server recorded. The
 * UnionPay screen's result is handed back, and the cancel dialog that follows, once dismissed,
 * closes the screen with RESULT_CANCELED.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belredor.deliverydriver.JobTest;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankPayActivityTest extends JobTest {

    @Test
    public void topUpGetsTransNoFromBackendAndUnionPayLeavesItUnpaid() throws Exception {
        // Only the account preference is set, not a full login; that is enough for the top-up
        // request here.
        sp().setStringData("account", ACCOUNT);
        Intent start = new Intent(app(), BankPayActivity.class).putExtra(BankPayActivity.EXTRA_MONEY, 12.5f);
        BankPayActivity screen = Robolectric.buildActivity(BankPayActivity.class, start).setup().get();

        // The pay screen starts only after the transaction number comes back, so the test waits
        // with peek, which leaves the intent in place for the next line to take.
        waitUntil("the transaction number", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toUnionPay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), toUnionPay.intent.getComponent().getClassName());
        // 流水号来自后台替身，那里记着这笔未到账的充值
        assertTrue(server.state().toString().contains("\"transNo\":\"" + toUnionPay.intent.getStringExtra("tn") + "\""));

        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay.intent).setup().get();
        // Robolectric does not route results between separately built activities, so UnionPay's
        // result code and intent are passed back by hand.
        shadowOf(screen).receiveResult(toUnionPay.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户取消了支付", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog's click posted to the main thread before the result and
        // finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
