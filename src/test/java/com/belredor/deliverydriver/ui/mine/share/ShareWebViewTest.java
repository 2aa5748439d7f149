/*
 * Registers an installed package, opens the Mine tab, waits for the invite switch, then opens the
 * invite web page from that tab. It checks the loaded URL, reads the served page, and calls the
 * page's share bridge once for each channel, checking the toast the share produces each time.
 */
package com.belredor.deliverydriver.ui.mine.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 邀请好友页（我的 → 邀请好友）：页面的按钮通过 JS 桥分享到微信、朋友圈（装了微信时）或 QQ（没装时提示）。 */
public class ShareWebViewTest extends JobTest {

    @Test
    public void invitePageSharesThroughThePlatformsApp() throws Exception {
        loginAsDriver();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registers a package with this name so the share code finds the app installed.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Fragment mine = openTab(4, "MineFragment");
        // The invite entry depends on the isOpenReward preference that the Mine tab stores once
        // its data loads.
        waitUntil("the invite switch", () -> sp().getIntData("isOpenReward", 0) == 1);
        mine.getView().findViewById(R.id.mInvite).performClick();
        ShareWebView a = Robolectric.buildActivity(ShareWebView.class, nextActivity(ShareWebView.class)).setup().get();
        WebView web = a.findViewById(R.id.web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // the invite page's own host goes to the stand-in too (the setting deliverydriver.backend)
        assertTrue(loaded, loaded.startsWith(server.url() + "/share/guestIndex.html?account=" + ACCOUNT));
        String html = page(loaded);
        // This bridge is registered as "Android", a different name from the "android" bridge used
        // by WebViewActivity.
        ShareWebView.AndroidtoJs js = (ShareWebView.AndroidtoJs) shadowOf(web).getJavascriptInterface("Android");

        // Channel codes paired with the expected toast: 2 and 1 report success, and 3 reports that
        // the app is not installed.
        String[][] channels = {{"2", "WEIXIN分享成功啦"}, {"1", "WEIXIN_CIRCLE分享成功啦"}, {"3", "未安装QQ"}};
        for (String[] channel : channels) {
            // The page's buttons pass '2' first and the channel code second, so the direct calls
            // below match what they send.
            assertTrue(html.contains("Android.JSToAppShare('2', '" + channel[0] + "', document.title, '注册就送积分')"));
            js.JSToAppShare("2", channel[0], "邀请好友", "注册就送积分");
            assertEquals(channel[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
