package com.belredor.deliverydriver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.service.BancheLoctionService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BancheWebViewActivityTest extends JobTest {

    /** isBusHome set: the start's silent login opens the bus page; the GPS switch starts the service that reports fixes. */
    @Test
    public void busHomeAtStartReportsPositions() throws Exception {
        loginAsDriver();
        sp().setBooleanData("first", false);
        sp().setBooleanData("isBusHome", true);
        server.state().getAsJsonObject("rules").getAsJsonObject("gpsConfig").addProperty("isOpen", 1);

        Robolectric.buildActivity(SplashActivity.class).setup();
        BancheWebViewActivity a = Robolectric.buildActivity(BancheWebViewActivity.class, nextActivity(BancheWebViewActivity.class)).setup().get();
        String page = shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.contains("driver_merge/index.html?origin=hd&account=" + ACCOUNT + "&psw=" + PASSWORD));

        Intent[] started = new Intent[1];
        waitUntil("the location service", () -> {
            Intent i = shadowOf(app()).getNextStartedService();
            if (i != null && BancheLoctionService.class.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(BancheLoctionService.class, started[0]).create().startCommand(0, 1);
        simulateLocation(22.5333, 114.0555);

        waitUntil("the position report", () -> String.valueOf(driver().get("locations")).contains("\"lng\":\"114.0555\""));
    }

    /** From the grab tab's 班车 button: the page's bridge calls, pay URLs, and back to 货的. */
    @Test
    public void grabTabBusModeBridge() throws Exception {
        loginAsDriver();
        // the bus page logs in by itself: the app gets its keys only through the bridge
        String authorization = sp().getStringData("authorization", "");
        sp().setStringData("authorization", "");
        sp().setStringData("clientid", "cid-j12");
        NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
        main.findViewById(R.id.rb_banche).performClick();
        ActivityController<BancheWebViewActivity> c = Robolectric.buildActivity(BancheWebViewActivity.class, nextActivity(BancheWebViewActivity.class)).setup();
        BancheWebViewActivity a = c.get();
        WebView web = a.findViewById(R.id.web_view);
        BancheWebViewActivity.AndroidtoJs bridge = (BancheWebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android");

        bridge.getUserKey("sess-1", authorization);
        waitUntil("the client id binding", () -> "\"cid-j12\"".equals(String.valueOf(driver().get("clientId"))));

        bridge.isShowTitle("false");
        waitUntil("the title hidden", () -> a.findViewById(R.id.rlTitle).getVisibility() == View.GONE);

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wx);
        bridge.wxShare("1", "班车", "分享内容", "https://example/share");
        waitUntil("the share result", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", shadowOf(a).getNextStartedActivity().getDataString());
        String h5pay = "https://wx.example/pay?orderId=7";
        assertTrue(client.shouldOverrideUrlLoading(web, "driver56://pay?wxpayurl=" + h5pay));
        assertEquals(h5pay, shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.rb_huodi).performClick();
        assertEquals(NMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(a));
    }
}
