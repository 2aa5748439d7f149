package com.belredor.deliverydriver.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.ui.order.GetPcketActivity;
import com.belredor.deliverydriver.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 网页的分享：标题栏分享按钮、分享领红包页的 JS 桥与分享记录。 */
public class ShareActivityTest extends JobTest {

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void sharingForARedPacketLogsTheShare() throws Exception {
        loginAsDriver();
        installWeChat();
        WebViewActivity.shareGetRedPacket(Robolectric.buildActivity(Activity.class).setup().get(), sp());
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, nextActivity(WebViewActivity.class)).setup();
        WebViewActivity.AndroidtoJs js = (WebViewActivity.AndroidtoJs)
                shadowOf((WebView) page.get().findViewById(R.id.web_view)).getJavascriptInterface("android");
        js.JSToAppShareWithSomething("1", server.url() + "/h5/Packet/index.html", "分享领红包", "快来领红包");
        assertEquals("WEIXIN分享成功啦", ShadowToast.getTextOfLatestToast());

        // 微信回到本应用的回调页，回调页关闭后网页重新显示
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        page.pause().resume();
        Intent packet = nextActivity(GetPcketActivity.class);
        assertTrue(packet.getBooleanExtra("share_get_red_packet", false));
        assertEquals(1, driver().get("shareCount").getAsInt());
    }

    @Test
    public void shareButtonNeedsTheAppOfThePlatform() throws Exception {
        Intent start = new Intent(app(), WebViewActivity.class).putExtra("title", "招募司机")
                .putExtra("url", server.url() + "/h5/ecort/index.html").putExtra(WebViewActivity.INTENT_HAS_SHARE, true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        page.findViewById(R.id.title_view_iv_right).performClick();
        Intent sheet = nextActivity(ShareActivity.class);
        assertEquals(server.url() + "/h5/ecort/index.html", sheet.getStringExtra("url"));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
        share.findViewById(R.id.ll_share_qq).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        installWeChat();
        ShadowToast.reset();
        share = Robolectric.buildActivity(ShareActivity.class, sheet).setup().get();
        share.findViewById(R.id.ll_share_weixin).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
