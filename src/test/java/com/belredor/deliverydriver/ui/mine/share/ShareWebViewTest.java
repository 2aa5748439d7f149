package com.belredor.deliverydriver.ui.mine.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.belredor.deliverydriver.JobTest;
import com.belredor.deliverydriver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** 邀请好友页：页面通过 JS 桥分享到微信（装了微信时）或 QQ（没装时提示）。 */
public class ShareWebViewTest extends JobTest {

    @Test
    public void invitePageSharesThroughThePlatformsApp() throws Exception {
        loginAsDriver();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(wechat);
        Intent start = new Intent(app(), ShareWebView.class).putExtra("title", "邀请好友")
                .putExtra("url", server.url() + "/h5/share/guestIndex.html?account=" + ACCOUNT);
        ShareWebView a = Robolectric.buildActivity(ShareWebView.class, start).setup().get();
        ShareWebView.AndroidtoJs js = (ShareWebView.AndroidtoJs) shadowOf((WebView) a.findViewById(R.id.web)).getJavascriptInterface("Android");

        js.JSToAppShare("1", "2", "邀请你来跑单", "注册就送积分");
        assertEquals("WEIXIN分享成功啦", ShadowToast.getTextOfLatestToast());
        js.JSToAppShare("2", "1", "邀请你来跑单", "注册就送积分");
        assertEquals("WEIXIN_CIRCLE分享成功啦", ShadowToast.getTextOfLatestToast());
        js.JSToAppShare("2", "3", "邀请你来跑单", "注册就送积分");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
