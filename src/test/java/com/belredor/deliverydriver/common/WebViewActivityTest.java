/*
 * Tests the H5 login page by calling its JavaScript bridge object "android" straight from the
 * WebView shadow, because the page's own script does not run here. openLoginPage sets up a start
 * after a logout: it clears the "first" flag, runs SplashActivity and then builds the
 * WebViewActivity that the splash launched. Each test then logs in with a password or an SMS
 * authorization, or changes the URL, or submits a bad password, and checks preferences, toasts and
 * which screen opens next.
 */
package com.belredor.deliverydriver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.SplashActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The H5 login page: its form calls the bridge android.commonLoginView (the WebView runs no JS here). */
public class WebViewActivityTest extends JobTest {

    /** A start after a logout: the launcher opens the login page. */
    private WebViewActivity openLoginPage() {
        // With "first" false this is a later start, so the splash must start WebViewActivity;
        // nextActivity asserts that, and its Intent is reused so the page gets the splash's
        // extras.
        sp().setBooleanData("first", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(WebViewActivity.class, nextActivity(WebViewActivity.class)).setup().get();
    }

    /**
     * Password login: authorization is empty and the last argument is 1, whereas the SMS form
     * calls with an empty password, an authorization and 0 (see the script checked in the second
     * test).
     */
    private static void submit(WebViewActivity page, String account, String password) {
        WebView web = page.findViewById(R.id.web_view);
        ((WebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).commonLoginView(account, password, "", 1);
    }

    @Test
    public void loginPageLogsInBindsThePushIdAndOpensTheMainScreen() throws Exception {
        // The client id is delivered and stored first so that the login below has a push id to
        // bind; waitUntil polls because it reaches the "clientid" preference asynchronously.
        PushManager.getInstance().deliverClientId(app(), "cid-0001");
        waitUntil("the client id", () -> "cid-0001".equals(sp().getStringData("clientid", "")));

        WebViewActivity page = openLoginPage();
        // The page must have loaded exactly the login URL that AuthAPI builds for this app.
        assertEquals(AuthAPI.getInstance().getLoginUrl(app()), shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        submit(page, ACCOUNT, PASSWORD);
        // A successful login starts NMainActivity and finishes the login page.
        nextActivity(NMainActivity.class);
        assertTrue(page.isFinishing());
        assertTrue(sp().getBooleanData("login", false));
        // The token kept in preferences must be the one the server now holds for the driver.
        assertEquals(driver().get("token").getAsString(), sp().getStringData("token", ""));
        // Binding the push id happens after the login returns, so the deviceComm field has to be
        // polled.
        waitUntil("single sign-on", () -> driver().has("deviceComm"));
        assertEquals("cid-0001", driver().get("deviceComm").getAsString());
    }

    @Test
    public void smsCodeFormChecksTheCodeAndLogsInWithTheAuthorization() throws Exception {
        WebViewActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        // The loaded page's source must contain the code form's bridge call, in password-less mode
        // 0 with the authorization from the check answer.
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("android.commonLoginView(f.phone.value, '', j.data.authorization, 0)"));
        // what the page's code form does: ask for a code, then check it; a wrong one is refused
        post(server.url() + "/api/v301/user/getSmsCode", "phone=" + ACCOUNT + "&type=login");
        String code = server.smsCode(ACCOUNT), check = server.url() + "/api/v301/user/checkcode";
        // The first five characters are kept and the sixth digit is raised by one modulo 10, so
        // "123459" becomes "123450" and the code differs from the real one in one digit only.
        String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        assertEquals("验证码错误或已失效", post(check, "phone=" + ACCOUNT + "&vcode=" + wrong).get("msg").getAsString());
        // Only the correct code returns data.authorization, which the form then passes to the
        // bridge.
        String authorization = post(check, "phone=" + ACCOUNT + "&vcode=" + code).getAsJsonObject("data").get("authorization").getAsString();

        ((WebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).commonLoginView(ACCOUNT, "", authorization, 0);
        nextActivity(NMainActivity.class);
        assertTrue(sp().getBooleanData("login", false));
        assertEquals(driver().get("token").getAsString(), sp().getStringData("token", ""));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridge() throws Exception {
        WebViewActivity page = openLoginPage();
        WebView web = page.findViewById(R.id.web_view);
        assertNotNull(shadowOf(web).getJavascriptInterface("android"));
        // Sending the WebView to a foreign URL must remove the bridge under both names, "android"
        // and "Android".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
        assertNull(shadowOf(web).getJavascriptInterface("android"));
        assertNull(shadowOf(web).getJavascriptInterface("Android"));
        // Coming back to the app's own login URL adds the bridge again, registered as "Android".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AuthAPI.getInstance().getLoginUrl(app()));
        assertNotNull(shadowOf(web).getJavascriptInterface("Android"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        WebViewActivity page = openLoginPage();
        submit(page, ACCOUNT, "654321");
        // The refusal arrives as a toast once the server has answered, so the test polls for it.
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // After a refused login the page stays open and the "login" flag stays false.
        assertFalse(page.isFinishing());
        assertFalse(sp().getBooleanData("login", false));
    }
}
