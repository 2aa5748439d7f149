/*
 * Exercises BancheWebViewActivity through three things: its JavaScript bridge registered as
 * android, its WebViewClient and its WebChromeClient. Robolectric's WebView runs no script, so
 * each test reads the loaded page's HTML with page(...), confirms it contains a bridge call, and
 * then makes that call on the bridge itself. The tests cover five paths. One opens the page from
 * the splash silent login with isBusHome set and starts BancheLoctionService to report positions.
 * Another goes from the grab tab's bus button through key handover, the title bar, sharing and pay
 * URLs. The last two are the file chooser returning a picked photo and the page's logout.
 */
package com.belredor.deliverydriver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.service.BancheLoctionService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.SplashActivity;
import com.belredor.deliverydriver.utils.PhotoWallActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BancheWebViewActivityTest extends JobTest {

    /** isBusHome set: the start's silent login opens the bus page; the GPS switch starts the service that reports fixes. */
    @Test
    public void busHomeAtStartReportsPositions() throws Exception {
        loginAsDriver();
        sp().setBooleanData("first", false);
        sp().setBooleanData("isBusHome", true);
        // Set before the splash runs, so the rules the app fetches have GPS reporting switched on.
        server.state().getAsJsonObject("rules").getAsJsonObject("gpsConfig").addProperty("isOpen", 1);

        Robolectric.buildActivity(SplashActivity.class).setup();
        BancheWebViewActivity a = Robolectric.buildActivity(BancheWebViewActivity.class, nextActivity(BancheWebViewActivity.class)).setup().get();
        String page = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page address carries the stored account and password as query values.
        assertTrue(page, page.contains("driver_merge/index.html?origin=hd&account=" + ACCOUNT + "&psw=" + PASSWORD));

        // A one-slot array lets the lambda record the intent, since a lambda can capture only
        // effectively final locals.
        Intent[] started = new Intent[1];
        // Each poll takes one queued service start and keeps it only if it belongs to
        // BancheLoctionService.
        waitUntil("the location service", () -> {
            Intent i = shadowOf(app()).getNextStartedService();
            if (i != null && BancheLoctionService.class.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        // Permission is granted after the start intent is found and before the service is created.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(BancheLoctionService.class, started[0]).create().startCommand(0, 1);
        simulateLocation(22.5333, 114.0555);

        // The server's locations are matched as JSON text, where lng is stored as a string of the
        // simulated longitude.
        waitUntil("the position report", () -> String.valueOf(driver().get("locations")).contains("\"lng\":\"114.0555\""));
    }

    /** From the grab tab's 班车 button: the page's bridge calls, pay URLs, and back to 货的 on the bar the page shows. */
    @Test
    public void grabTabBusModeBridge() throws Exception {
        loginAsDriver();
        // the bus page logs in by itself: the app gets its keys only through the bridge
        sp().setStringData("authorization", "");
        // This client id is what the server should later hold as the driver's clientId.
        sp().setStringData("clientid", "cid-j12");
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        main.findViewById(R.id.rb_banche).performClick();
        ActivityController<BancheWebViewActivity> c = Robolectric.buildActivity(BancheWebViewActivity.class, nextActivity(BancheWebViewActivity.class)).setup();
        BancheWebViewActivity a = c.get();
        WebView web = a.findViewById(R.id.web_view);
        BancheWebViewActivity.AndroidtoJs bridge = (BancheWebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android");
        String loaded = shadowOf(web).getLastLoadedUrl(), html = page(loaded);

        // on load the page hands over the keys of the driver its address names
        Matcher keys = Pattern.compile("android\\.getUserKey\\('([^']+)', '([^']+)'\\)").matcher(html);
        assertTrue(keys.find());
        bridge.getUserKey(keys.group(1), keys.group(2));
        // The server stores clientId as a JSON string, so its text form includes the quotes.
        waitUntil("the client id binding", () -> "\"cid-j12\"".equals(String.valueOf(driver().get("clientId"))));

        // the 货的/班车 bar shows only on the page's call
        assertEquals(View.GONE, a.findViewById(R.id.rlTitle).getVisibility());
        assertTrue(html.contains("android.isShowTitle('true')"));
        bridge.isShowTitle("true");
        waitUntil("the bar shown", () -> a.findViewById(R.id.rlTitle).getVisibility() == View.VISIBLE);

        // Registers a package under the share target's name, so the share path finds it installed.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
        assertTrue(html.contains("android.wxShare('1', document.title, '班车司机招募', location.origin + location.pathname)"));
        // The URL passed is the loaded address without its query, as location.origin +
        // location.pathname gives.
        bridge.wxShare("1", "班车", "班车司机招募", loaded.substring(0, loaded.indexOf('?')));
        waitUntil("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL with this scheme is taken over and handed to an activity as that intent's data.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(a).getNextStartedActivity().getDataString());
        String h5pay = "https://wx.example/pay?orderId=7";
        // The address after wxpayurl= is unwrapped and loaded in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "driver56://pay?wxpayurl=" + h5pay));
        assertEquals(h5pay, shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.rb_huodi).performClick();
        assertEquals(NMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Destroying the activity must unregister it from the default EventBus.
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }

    /** The page's picture field: the file chooser opens the picker, and the picked photo goes back to the page. */
    @Test
    public void pictureFieldGetsThePickedPhoto() throws Exception {
        loginAsDriver();
        BancheWebViewActivity a = Robolectric.buildActivity(BancheWebViewActivity.class).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("type=\"file\" accept=\"image/*\""));
        // Holds what the chooser callback receives, for the assertions after the results come
        // back.
        Uri[][] given = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);

        // The file chooser starts PhotoWallActivity for a result instead of answering at once.
        ShadowActivity.IntentForResult wall = shadowOf(a).getNextStartedActivityForResult();
        PhotoWallActivity picker = Robolectric.buildActivity(PhotoWallActivity.class, wall.intent).setup().get();
        // A real 64x48 JPEG is written, so the returned file has a non-zero length.
        File photo = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker in turn asks another activity for a result; the test answers with the temp
        // file's URI.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker's result code and intent are passed back to the web activity, which completes
        // the chooser callback.
        shadowOf(a).receiveResult(wall.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, given[0].length);
        assertTrue(new File(given[0][0].getPath()).length() > 0);
    }

    /** The page's 退出登录: the session ends and the login page opens. */
    @Test
    public void logoutFromThePageOpensTheLoginPage() throws Exception {
        loginAsDriver();
        BancheWebViewActivity a = Robolectric.buildActivity(BancheWebViewActivity.class).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("android.JSToAppLogout()"));
        ((BancheWebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android")).JSToAppLogout();
        // The login page is a WebViewActivity titled 登录.
        assertEquals("登录", nextActivity(WebViewActivity.class).getStringExtra("title"));
        assertTrue(a.isFinishing());
        assertFalse(sp().getBooleanData("login", false));
        // The server's token for the driver is empty after the page's logout.
        assertEquals("", driver().get("token").getAsString());
    }
}
