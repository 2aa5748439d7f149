/*
 * Opens the wallet for a given verification status and checks its amounts, the income and
 * withdrawal lists, a bank-card top-up that stays unpaid, a withdrawal to a card chosen from the
 * history, and the refusals for drivers who are not verified or when no withdraw day applies.
 * Child screens started for a result are built with child() and their results are returned with
 * returnResult, in that order, because peek leaves the started intent in place for returnResult to
 * take.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.mine.AuthenticateActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletActivityTest extends JobTest {

    /** 钱包由推送打开；认证状态是主页存下的 */
    private WalletActivity openWallet(String status) throws Exception {
        loginAsDriver();
        sp().setStringData("status", status);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_over);
        // contentEquals compares with the CharSequence directly, so the wait works whatever text
        // type the view holds.
        waitUntil("the balance", () -> "￥860.50".contentEquals(balance.getText()));
        return wallet;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 页面为结果打开的下一页：建起它，在上面操作，再把它的结果交回页面 */
    private <T extends Activity> T child(Activity parent, Class<T> type) {
        // Only peeks at the started intent, leaving it for returnResult to take later.
        return Robolectric.buildActivity(type, shadowOf(parent).peekNextStartedActivityForResult().intent).setup().get();
    }

    private void returnResult(Activity parent, Activity child) {
        // Takes the pending intent and passes the child's result code and data back, as a system
        // launch would.
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void balanceRewardsListsAndAnUnpaidTopUp() throws Exception {
        WalletActivity wallet = openWallet("Y");
        assertEquals("￥48.00", text(wallet, R.id.tv_order_reward));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.ll_order_reward).getVisibility());
        assertEquals("￥3260.00", text(wallet, R.id.tv_receipt_money));
        assertEquals("￥500.00", text(wallet, R.id.tv_deposit_all));

        wallet.findViewById(R.id.title_view_tv_right).performClick(); // 收支明细
        IEDetailActivity detail = Robolectric.buildActivity(IEDetailActivity.class, nextActivity(IEDetailActivity.class)).setup().get();
        ListView income = detail.findViewById(R.id.fl_list_order).findViewById(R.id.lv);
        // The income list sits inside the order frame and is loaded on its own.
        waitUntil("the income list", () -> income.getAdapter().getCount() == 1);
        detail.findViewById(R.id.rbt_txjl).performClick();
        // The withdrawal list is created only after its tab is chosen, so the test first waits for
        // the view to exist and then for its row.
        waitUntil("the withdrawals", () -> detail.findViewById(R.id.fl_list_tx).findViewById(R.id.lv) != null);
        ListView withdrawals = detail.findViewById(R.id.fl_list_tx).findViewById(R.id.lv);
        waitUntil("the withdrawals", () -> withdrawals.getAdapter().getCount() == 1);
        View row = withdrawals.getAdapter().getView(0, null, withdrawals);
        assertEquals("6225880212345673", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        wallet.findViewById(R.id.bt_top).performClick(); // 充值：银行卡
        TopActivity top = Robolectric.buildActivity(TopActivity.class, nextActivity(TopActivity.class)).setup().get();
        // Chooses the bank-card method before entering the amount.
        top.findViewById(R.id.mIDCardCheck).performClick();
        ((EditText) top.findViewById(R.id.et_amount)).setText("50");
        top.findViewById(R.id.bt_top).performClick();
        // The card top-up opens a web address carrying the transaction number.
        Intent pay = nextActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(pay.getDataString(), pay.getDataString().contains("transNo="));
        JsonArray ie = driver().getAsJsonArray("ie");
        // The last entry is the new recharge: type "C", unpaid, with the balance still 860.5.
        JsonObject recharge = ie.get(ie.size() - 1).getAsJsonObject();
        assertEquals("C", recharge.get("type").getAsString());
        assertEquals("2", recharge.get("tradeStatus").getAsString()); // 计费替身：未付款
        assertEquals(860.5, driver().get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawToACardFromTheHistory() throws Exception {
        WalletActivity wallet = openWallet("Y");
        wallet.findViewById(R.id.bt_withdraw).performClick();
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, nextActivity(CashActivity.class)).setup().get();
        waitUntil("the withdraw notes", () -> text(cash, R.id.tvDesc).startsWith("每次提现不超过2000元"));

        cash.findViewById(R.id.tv_bank).performClick();
        // The bank field starts the bank list for a result; row 1 is 中国工商银行.
        BankListActivity banks = child(cash, BankListActivity.class);
        ListView bankList = banks.findViewById(R.id.lv);
        bankList.performItemClick(bankList.getAdapter().getView(1, null, bankList), 1, 1);
        returnResult(cash, banks);
        assertEquals("中国工商银行", text(cash, R.id.tv_bank));

        cash.findViewById(R.id.bt_history).performClick();
        // Picking the used card fills the card number, bank and account name together.
        BankHistoryListActivity history = child(cash, BankHistoryListActivity.class);
        ListView cards = history.findViewById(R.id.lv);
        waitUntil("the used cards", () -> cards.getAdapter().getCount() == 1);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        returnResult(cash, history);
        assertEquals("6225880212345673", text(cash, R.id.et_card_num));
        assertEquals("招商银行", text(cash, R.id.tv_bank));
        assertEquals("张建国", text(cash, R.id.et_account_name));

        ((EditText) cash.findViewById(R.id.et_money)).setText("100");
        cash.findViewById(R.id.bt_confirm).performClick();
        waitUntil("the withdrawal", cash::isFinishing);
        assertEquals(760.5, driver().get("amount").getAsDouble(), 0.001);
        // The new balance is stored both on the server and in local preferences.
        assertEquals(760.5f, sp().getFloatData("amount", 0), 0.001f);
        JsonArray ie = driver().getAsJsonArray("ie");
        assertEquals("T", ie.get(ie.size() - 1).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void withdrawNeedsAVerifiedDriverOnAWithdrawDay() throws Exception {
        WalletActivity wallet = openWallet("I");
        wallet.findViewById(R.id.bt_withdraw).performClick();
        // Status "I" gets only a toast.
        assertEquals("您的帐号正在认证中，认证通过后即可使用提现功能", ShadowToast.getTextOfLatestToast());

        sp().setStringData("status", "N"); // 尚未认证：提示去认证
        wallet.findViewById(R.id.bt_withdraw).performClick();
        // Status "N" shows a dialog whose go button leads to verification.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_go).performClick();
        nextActivity(AuthenticateActivity.class);

        sp().setStringData("status", "Y");
        // An empty withdrawDays list means no day qualifies, so even a verified driver is refused
        // and no screen starts.
        server.state().getAsJsonObject("rules").add("withdrawDays", new JsonArray());
        wallet.findViewById(R.id.bt_withdraw).performClick();
        dialog(R.id.dialog_util_carry_msg, "今天不是提现日");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
