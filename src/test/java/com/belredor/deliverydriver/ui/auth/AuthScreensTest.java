/*
 * Runs the native login, registration, forgotten-password and set-password screens by typing into
 * their EditTexts and clicking their buttons. Each check looks at the toast shown and the account
 * record on the test server. clickForToast resets the toast history first, so each check sees only
 * the toast from its own click. driver(account) finds the server's entry by account, so passwords
 * and tokens can be compared with what the app stored. SMS codes are read from the server by phone
 * number, so registration and reset use the code actually issued.
 */
package com.belredor.deliverydriver.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.CodeActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The native login, registration and password screens against the backend stand-in. */
public class AuthScreensTest extends JobTest {

    /**
     * Replaces the field's text, so each later call overwrites earlier input and each step below
     * changes one field.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Without the reset, a toast from an earlier click would satisfy the wait at once and be
     * returned.
     */
    private String clickForToast(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Linear search of the server's drivers array by account; returns null when no driver has it,
     * as for a phone not yet registered.
     */
    private JsonObject driver(String account) {
        for (JsonElement d : server.state().getAsJsonArray("drivers")) {
            if (account.equals(d.getAsJsonObject().get("account").getAsString())) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void nativeLoginChecksItsInputAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("手机号码不能为空", clickForToast(login, R.id.login_btn_login));
        // A ten-digit number fails the phone check, which runs before the password is looked at.
        type(login, R.id.login_et_phone, "1380013800");
        assertEquals("手机号码不正确", clickForToast(login, R.id.login_btn_login));
        type(login, R.id.login_et_phone, ACCOUNT);
        assertEquals("密码不能为空", clickForToast(login, R.id.login_btn_login));
        type(login, R.id.login_et_pwd, "654321");
        // The server refuses the wrong password and the screen stays open.
        assertEquals("账号或密码错误", clickForToast(login, R.id.login_btn_login));
        assertFalse(login.isFinishing());

        type(login, R.id.login_et_pwd, PASSWORD);
        // Clicked directly, because success opens the main screen instead of showing a toast.
        login.findViewById(R.id.login_btn_login).performClick();
        nextActivity(NMainActivity.class);
        assertTrue(sp().getBooleanData("login", false));
        // The app stores the same token the server holds for the account.
        assertEquals(driver(ACCOUNT).get("token").getAsString(), sp().getStringData("token", ""));
    }

    @Test
    public void registerWithAnSmsCodeLogsTheNewDriverIn() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = "13900000001";
        type(reg, R.id.login_et_phone, phone);
        assertEquals("验证码获取成功！", clickForToast(reg, R.id.login_btn_code));
        type(reg, R.id.login_et_code, server.smsCode(phone));
        type(reg, R.id.login_et_pwd, "abc123");
        // With every field filled, the unaccepted agreement alone blocks registration.
        assertEquals("你还没有同意注册协议", clickForToast(reg, R.id.login_btn_login));
        // Clicking register_tv_rule is what lets the next attempt pass the agreement check.
        reg.findViewById(R.id.register_tv_rule).performClick();
        reg.findViewById(R.id.login_btn_login).performClick();
        nextActivity(NMainActivity.class);
        // The new driver's record exists on the server only after registration, and it carries the
        // typed password.
        assertEquals("abc123", driver(phone).get("password").getAsString());
        assertEquals(driver(phone).get("token").getAsString(), sp().getStringData("token", ""));
    }

    @Test
    public void forgottenPasswordIsChangedWithAnSmsCode() {
        // The stored userid pre-fills the reset screen's phone field, as asserted below.
        sp().setStringData("userid", ACCOUNT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_forget).performClick();
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, nextActivity(CodeActivity.class)).setup().get();
        assertEquals("找回密码", ((TextView) code.findViewById(R.id.title_view_tv_text)).getText().toString());
        assertEquals(ACCOUNT, ((TextView) code.findViewById(R.id.login_et_phone)).getText().toString());

        assertEquals("验证码获取成功！", clickForToast(code, R.id.login_btn_code));
        // 000000 is not the code the server issued, so the change is refused.
        type(code, R.id.login_et_code, "000000");
        type(code, R.id.login_et_pwd, "new456");
        assertEquals("验证码错误或已失效", clickForToast(code, R.id.login_btn_login));
        type(code, R.id.login_et_code, server.smsCode(ACCOUNT));
        code.findViewById(R.id.login_btn_login).performClick();
        // Success is checked through isFinishing, because no toast is awaited here.
        waitUntil("the new password", code::isFinishing);
        assertEquals("new456", driver(ACCOUNT).get("password").getAsString());
        // The app's stored password follows the change.
        assertEquals("new456", sp().getStringData("pwd", ""));
    }

    @Test
    public void setPwdScreenChecksBothEntriesAndChangesThePassword() {
        sp().setStringData("userid", ACCOUNT);
        Intent start = new Intent(app(), SetPwdActivity.class).putExtra("from", 1);
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, start).setup().get();
        assertEquals("密码不能为空", clickForToast(set, R.id.setpwd_btn_send));
        type(set, R.id.setpwd_et_pwd, "new789");
        type(set, R.id.setpwd_et_again, "new780");
        // The two entries differ only in their last character.
        assertEquals("两次密码输入不一致", clickForToast(set, R.id.setpwd_btn_send));
        type(set, R.id.setpwd_et_again, "new789");
        assertEquals("修改密码成功", clickForToast(set, R.id.setpwd_btn_send));
        assertEquals("new789", driver(ACCOUNT).get("password").getAsString());
        assertTrue(set.isFinishing());
    }
}
