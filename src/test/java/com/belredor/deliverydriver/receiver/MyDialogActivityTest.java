/*
 * Checks the forced-offline dialog for push code 6. offline() logs the app in, logs in again over
 * HTTP with the same account as a second device would, and opens MyDialogActivity with the extras
 * the receiver sends. Each test then presses one of the three controls: logging in again, changing
 * the password through CodeActivity, or closing the dialog, which leads to the login page. After
 * each, the test checks the session, preferences and the server's driver record.
 */
package com.belredor.deliverydriver.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.CodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forced offline (push code 6): another device logged in with this account. */
public class MyDialogActivityTest extends JobTest {

    private MyDialogActivity offline() throws Exception {
        loginAsDriver();
        sp().setStringData("clientid", "cid-0001");
        // This second login makes the server issue a new token, so the token the app holds is no
        // longer current (checked at the start of the first test).
        post(Config.UrlLoginNew, "account=" + ACCOUNT + "&password=" + PASSWORD + "&type=D");
        // The extras are the ones a code-6 push gives the dialog: the code under "key" and the
        // message under "text".
        Intent push = new Intent(app(), MyDialogActivity.class).putExtra("key", 6).putExtra("text", "您的账号已在其他设备登录");
        MyDialogActivity dialog = Robolectric.buildActivity(MyDialogActivity.class, push).setup().get();
        assertEquals("下线通知", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("您的账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        return dialog;
    }

    @Test
    public void logInAgainTakesTheSessionBack() throws Exception {
        MyDialogActivity dialog = offline();
        assertNotEquals(driver().get("token").getAsString(), sp().getStringData("token", ""));
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertTrue(dialog.isFinishing());
        // Passes over other service starts until DialogService, which a successful re-login has to
        // start.
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!DialogService.class.getName().equals(started.getComponent().getClassName()));
        // The new token and the push-id binding both arrive asynchronously, so both are polled
        // together.
        waitUntil("the new session and the push id bound", () -> driver().get("token").getAsString().equals(sp().getStringData("token", ""))
                && driver().has("deviceComm"));
        assertEquals("cid-0001", driver().get("deviceComm").getAsString());
    }

    @Test
    public void changeThePasswordThenLogInWithIt() throws Exception {
        MyDialogActivity dialog = offline();
        dialog.findViewById(R.id.negativeBtn).performClick();
        // "Change password" logs out but keeps the account in "userid" and the push id in
        // "clientid", so the later login can bind it again.
        assertFalse(sp().getBooleanData("login", false));
        assertEquals(ACCOUNT, sp().getStringData("userid", ""));
        assertEquals("cid-0001", sp().getStringData("clientid", ""));
        Intent next = nextActivity(CodeActivity.class);
        // from=2 tells CodeActivity it was opened from this dialog.
        assertEquals(2, next.getIntExtra("from", 0));

        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, next).setup().get();
        ((EditText) code.findViewById(R.id.login_et_phone)).setText(ACCOUNT);
        code.findViewById(R.id.login_btn_code).performClick();
        // This success toast shows that the server has issued a code, which smsCode then reads.
        waitUntil("the SMS code", () -> "验证码获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.login_et_code)).setText(server.smsCode(ACCOUNT));
        ((EditText) code.findViewById(R.id.login_et_pwd)).setText("new456");
        code.findViewById(R.id.login_btn_login).performClick();
        waitUntil("the login with the new password", code::isFinishing);
        // The server must now hold the new password, and the login that follows must store the new
        // token.
        assertEquals("new456", driver().get("password").getAsString());
        assertTrue(sp().getBooleanData("login", false));
        assertEquals(driver().get("token").getAsString(), sp().getStringData("token", ""));
    }

    @Test
    public void closingOpensTheLoginPage() throws Exception {
        MyDialogActivity dialog = offline();
        dialog.findViewById(R.id.ivCancel).performClick();
        assertTrue(dialog.isFinishing());
        // Closing starts the login WebView; "first" must stay false so that later starts also skip
        // the first-run path.
        nextActivity(WebViewActivity.class);
        assertFalse(sp().getBooleanData("login", false));
        assertFalse(sp().getBooleanData("first", true));
        assertEquals(ACCOUNT, sp().getStringData("userid", ""));
    }
}
