/*
 * Tests two sharing paths of the web pages. The first logs the seed driver in and opens the
 * share-for-red-packet page through WebViewActivity.shareGetRedPacket. It calls that page's
 * JavaScript bridge as the page would, returns from WeChat's callback screen, and follows the red
 * packet screens, checking the backend's share count and prize. The second opens a page with a
 * share button and checks that the share sheet proceeds only for a platform whose app is
 * installed.
 */
package com.belredor.deliverydriver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.order.GetPcketActivity;
import com.belredor.deliverydriver.ui.order.RedPacketInfoActivity;
import com.belredor.deliverydriver.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 网页的分享：标题栏分享按钮、分享领红包页的 JS 桥、分享记录与红包。 */
public class ShareActivityTest extends JobTest {

    /**
     * The share code finds WeChat installed once a package with this name is known to the package
     * manager.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void sharingForARedPacketLogsTheShare() throws Exception {
        loginAsDriver();
        installWeChat();
        // Any plain Activity serves as the starting context; the page it opens is caught by
        // nextActivity.
        WebViewActivity.shareGetRedPacket(Robolectric.buildActivity(Activity.class).setup().get(), sp());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, nextActivity(WebViewActivity.class)).setup();
        WebView web = page.get().findViewById(R.id.web_view);
        WebViewActivity.AndroidtoJs js = (WebViewActivity.AndroidtoJs) shadowOf(web).getJavascriptInterface("android");
        // the page's 分享给微信好友 shares its own address with the account
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Check that the page's own script makes this exact call, because the test calls the
        // bridge method itself below.
        assertTrue(page(loaded.toString()).contains("android.JSToAppShareWithSomething('1', location.origin + location.pathname + '?account=' + "
                + "new URLSearchParams(location.search).get('account'), document.title, '分享就能领红包')"));
        // The bridge gets the arguments the script would build: the page's origin and path plus
        // its account query, then the title and the share text.
        js.JSToAppShareWithSomething("1", server.url() + loaded.getPath() + "?account=" + loaded.getQueryParameter("account"), "分享领红包", "分享就能领红包");
        assertEquals("WEIXIN分享成功啦", ShadowToast.getTextOfLatestToast());

        // 微信回到本应用的回调页，回调页关闭后网页重新显示
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // Pausing and resuming mimics the page reappearing after WeChat closes, and the red packet
        // screen must start on that resume.
        page.pause().resume();
        Intent packet = nextActivity(GetPcketActivity.class);
        assertTrue(packet.getBooleanExtra("share_get_red_packet", false));
        // The backend counted exactly one share for the seed driver.
        assertEquals(1, driver().get("shareCount").getAsInt());
        GetPcketActivity open = Robolectric.buildActivity(GetPcketActivity.class, packet).setup().get();
        open.findViewById(R.id.iv_get_packet_open).performClick();
        Intent info = nextActivity(RedPacketInfoActivity.class);
        assertEquals(1, info.getIntExtra(RedPacketInfoActivity.INTENT_KEY_RED_PACKET_TYPE, 0));
        // The prize is compared as the string of a double, so a rule of 5 reads 5.0.
        assertEquals(String.valueOf(server.state().getAsJsonObject("rules").get("sharePrize").getAsDouble()),
                info.getStringExtra(RedPacketInfoActivity.INTENT_KEY_RED_PACKET));
    }

    @Test
    public void shareButtonNeedsTheAppOfThePlatform() throws Exception {
        Intent start = new Intent(app(), WebViewActivity.class).putExtra("title", "招募司机")
                .putExtra("url", server.url() + "/h5/ecort/index.html").putExtra(WebViewActivity.INTENT_HAS_SHARE, true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        // The right icon of the title bar is the share button, shown because INTENT_HAS_SHARE is
        // true.
        page.findViewById(R.id.title_view_iv_right).performClick();
        Intent sheet = nextActivity(ShareActivity.class);
        assertEquals(server.url() + "/h5/ecort/index.html", sheet.getStringExtra("url"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
        // Without QQ installed, tapping QQ shows the not-installed toast and still closes the
        // sheet.
        share.findViewById(R.id.ll_share_qq).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        installWeChat();
        // Reset so the assertion below sees only toasts from the second tap.
        ShadowToast.reset();
        // A new sheet is built from the same intent, since the first one has finished.
        share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
        share.findViewById(R.id.ll_share_weixin).performClick();
        // With WeChat present no toast appears, and the sheet closes as well.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
