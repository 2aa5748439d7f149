/*
 * Covers the settings screen and the pages it leads to, with every test logged in as the driver
 * first. The shown version must equal the package's versionName and is reused in the about-page
 * URL. The menu buttons are checked through the activity each one starts. Feedback must reject
 * blank text before sending, and logout must ask first, then clear the login while keeping a few
 * keys, with server effects read back from the server object's state.
 */
package com.belredor.deliverydriver.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.CodeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置页：版本与检查更新、修改密码、说明网页、意见反馈、退出登录。 */
public class SettingActivityTest extends JobTest {

    private SettingActivity open() throws Exception {
        // open() logs in itself, so tests that call it need no separate login.
        loginAsDriver();
        // 我的 → 设置，带上 userid
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app(), SettingActivity.class).putExtra("userid", ACCOUNT)).setup().get();
    }

    @Test
    public void showsVersionChecksUpdatesAndOpensItsPages() throws Exception {
        SettingActivity a = open();
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The update row's value text shows the installed versionName, read here from
        // PackageManager.
        assertEquals(version, ((TextView) a.findViewById(R.id.tv_check_update_value)).getText().toString());
        a.findViewById(R.id.layout_check_update).performClick();
        // The version check reports its result as a toast, which is polled until it reads 已是最新版本.
        waitUntil("the update check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.bt_modify_psw).performClick();
        // Changing the password goes through CodeActivity, with the account as its phone extra.
        assertEquals(ACCOUNT, nextActivity(CodeActivity.class).getStringExtra("phone"));
        a.findViewById(R.id.bt_user_operating_instruction).performClick();
        // the rules page's own host goes to the stand-in too (the setting deliverydriver.backend)
        WebViewActivity rules = Robolectric.buildActivity(WebViewActivity.class, nextActivity()).setup().get();
        // ShadowWebView records the last URL loaded, so the page address can be checked without a
        // real WebView load.
        String loaded = shadowOf((WebView) rules.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "/agreement/app/driver-operating-instruction.html", loaded);
        assertTrue(page(loaded).contains("司机操作规范"));
        a.findViewById(R.id.bt_user_pact).performClick();
        assertTrue(nextActivity().getStringExtra("url").endsWith("/driver-transport-protocal.html"));
        a.findViewById(R.id.bt_about_us).performClick();
        Intent about = nextActivity();
        assertEquals("关于我们", about.getStringExtra("title"));
        // The about URL carries the version with a V prefix followed by userType=D, so a
        // versionName X gives version=VX&userType=D.
        assertTrue(about.getStringExtra("url").endsWith("aboutus.html?version=V" + version + "&userType=D"));
        a.findViewById(R.id.bt_feedback).performClick();
        nextActivity(FeedbackActivity.class);
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsTheRest() throws Exception {
        loginAsDriver();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = f.findViewById(R.id.feedback_et_content);
        // Text made only of spaces counts as empty, so the content is trimmed before the check.
        text.setText("   ");
        f.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        text.setText("接单提示音太小");
        f.findViewById(R.id.bt_commit).performClick();
        waitUntil("the feedback to be sent", f::isFinishing);
        assertEquals("您的支持是我们进步的动力！", ShadowToast.getTextOfLatestToast());
        // The server records each feedback with the sending account and the text as typed.
        JsonObject sent = server.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals(ACCOUNT, sent.get("account").getAsString());
        assertEquals("接单提示音太小", sent.get("content").getAsString());
        // Exactly one entry shows the refused blank attempt was never sent.
        assertEquals(1, server.state().getAsJsonArray("feedback").size());
    }

    @Test
    public void logoutAsksFirstThenClearsTheLogin() throws Exception {
        SettingActivity a = open();
        // clientid is set before logout so the test can check that logout keeps it.
        sp().setStringData("clientid", "cid-1");
        a.findViewById(R.id.bt_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling only closes the dialog, and login stays true.
        confirm.findViewById(R.id.dialog_util_sure_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(sp().getBooleanData("login", false));

        a.findViewById(R.id.bt_exit).performClick();
        // The dialog object from the first press is clicked again, so the screen must show that
        // same instance on the second bt_exit press.
        confirm.findViewById(R.id.dialog_tv_sure).performClick();
        Intent login = nextActivity();
        assertEquals("登录", login.getStringExtra("title"));
        // Logout lands on the login web page, opened with the title 登录.
        assertTrue(login.getStringExtra("url").contains("/login/pwdLogin.html"));
        assertTrue(a.isFinishing());
        // Logout also stops DialogService.
        assertEquals(DialogService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(sp().getBooleanData("login", false));
        // token is emptied, while userid, clientid and first=false are kept.
        assertEquals("", sp().getStringData("token", ""));
        assertEquals(ACCOUNT, sp().getStringData("userid", ""));
        assertEquals("cid-1", sp().getStringData("clientid", ""));
        assertFalse(sp().getBooleanData("first", true));
        // The server session ends after the local logout; the driver record's token is polled
        // until it is empty.
        waitUntil("the server to end the session", () -> "".equals(driver().get("token").getAsString()));
    }
}
