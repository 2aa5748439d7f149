/*
 * Checks the withdraw form's local checks in order: amount present, non-zero, within the stored
 * balance, within the single cap of 2000, then card number present and valid, then bank chosen. It
 * then makes the server refuse an amount above the real balance, and shows that only one request
 * goes out for two quick clicks before the screen closes.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class CashActivityTest extends JobTest {

    private CashActivity cash;

    /**
     * Fills all three fields, clicks confirm and returns the latest toast; the local checks show
     * their toast at once, so no wait is needed.
     */
    private String confirm(String money, String card, String bank) {
        ((EditText) cash.findViewById(R.id.et_money)).setText(money);
        ((EditText) cash.findViewById(R.id.et_card_num)).setText(card);
        ((TextView) cash.findViewById(R.id.tv_bank)).setText(bank);
        cash.findViewById(R.id.bt_confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void amountCardAndBankAreCheckedBeforeOneRequestGoesOut() throws Exception {
        loginAsDriver();
        sp().setFloatData("amount", 860.5f); // 钱包页存下的余额
        cash = Robolectric.buildActivity(CashActivity.class).setup().get();
        String card = "6225880212345673";
        assertEquals("请输入提现金额", confirm("", card, "招商银行"));
        // A non-numeric amount counts as zero.
        assertEquals("提现金额不能为0", confirm("abc", card, "招商银行"));
        // 860.6 is just above the stored 860.5.
        assertEquals("提现金额不能大于账户余额", confirm("860.6", card, "招商银行"));
        // Raises the stored balance so that the 2000 single-withdrawal cap, rather than the
        // balance check, is what refuses 2000.5.
        sp().setFloatData("amount", 5000f);
        assertEquals("单笔提现金额不能大于2000元", confirm("2000.5", card, "招商银行"));
        assertEquals("请输入银行卡号", confirm("100", "", "招商银行"));
        // Differs from the valid card only in the last digit, which fails the card-number check.
        assertEquals("银行卡号不正确", confirm("100", "6225880212345678", "招商银行"));
        assertEquals("请选择银行名", confirm("100", card, ""));

        confirm("1000", card, "招商银行"); // 本地余额已过时：后台拒绝，可以再提
        waitUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The first 100 goes out; the click on the next line comes while it is pending and only
        // gets a toast, so a single withdrawal is made.
        confirm("100", card, "招商银行");
        assertEquals("请求已发送，请稍后再试", confirm("100", card, "招商银行"));
        waitUntil("the withdrawal", cash::isFinishing);
        // 860.5 − 100 = 760.5 on the server, after the earlier 1000 was refused.
        assertEquals(760.5, driver().get("amount").getAsDouble(), 0.001);
        assertEquals(4, driver().getAsJsonArray("ie").size());
    }
}
