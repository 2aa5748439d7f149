/*
 * Hosts a web page in a WebView and lets its script start native social sharing. onCreate reads
 * the url and title extras, then builds the WebView with JavaScript enabled and an AndroidtoJs
 * bridge registered as "Android", and loads the page through Config.backend. When the page calls
 * JSToAppShare, the bridge builds a driver or guest invitation link for the stored account. It
 * then shares that link through the share SDK objects created in initViews. onActivityResult hands
 * results back to the same SDK instance, so initViews must have run before any share completes.
 */
package com.belredor.deliverydriver.ui.mine.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareWebView extends BaseActivity implements Init {

    private WebView webView;
    private String url = "";
    private String title = "";

    private WebSettings mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_share_web_view);
        // initData must run before initViews, because initViews shows title and loads url from
        // these fields.
        initData();
        initViews();
        setListener();
    }

    @Override
    public void initViews() {
        tvTitle.setText(title);

        webView = (WebView) findViewById(R.id.web);

        // mShareAPI and shareAction are created once here and reused by every JSToAppShare call
        // and by onActivityResult.
        mShareAPI = UMShareAPI.get(this);
        shareAction = new ShareAction(this);

        mSettings = webView.getSettings();
        mSettings.setJavaScriptEnabled(true);
        mSettings.setBlockNetworkImage(false);
        mSettings.setDomStorageEnabled(true);

        mSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all mixed content.
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//加载http https 混合问题
        }


        // Page script reaches AndroidtoJs as window.Android, and only its @JavascriptInterface
        // methods are exposed.
        webView.addJavascriptInterface(new AndroidtoJs(), "Android");

        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        // The url extra is passed through Config.backend before loading, so it is not loaded
        // exactly as given.
        webView.loadUrl(Config.backend(url));
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    };

    private WebViewClient client = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with showLoading in onPageStarted, so the loading indicator covers each page
            // load.
            dismissLoading();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start and each overridden navigation hands the view, the new URL and a
            // fresh AndroidtoJs instance to WebViewActivity.bridgeFor under the same "Android"
            // name.
            WebViewActivity.bridgeFor(view, url, new AndroidtoJs(), "Android");
            showLoading();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebViewActivity.bridgeFor(view, url, new AndroidtoJs(), "Android");
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stops the current load after a network error instead of letting the WebView keep
            // working on it.
            webView.stopLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page on any certificate error, so such pages stay blank
            // rather than loading.
            handler.cancel();
        }
    };

    @Override
    public void setListener() {

    }

    public class AndroidtoJs {

        @JavascriptInterface
        public void JSToAppShare(String type, String channel, final String title, final String content) {
            // An empty channel becomes 0, which matches no case in the switch below, so nothing is
            // shared.
            final int channelType = StringUtil.isEmpty(channel) ? 0 : Integer.parseInt(channel);
            String url;
            // type "1" picks the driver-invites-driver page, and any other value, including empty,
            // picks the guest page. Both pages carry the stored account and type=D.
            if (!StringUtil.isEmpty(type) && Integer.parseInt(type) == 1) {//分享司机
                url = Config.url + "/share/html/DriverShareDriver.html?account=" + spHelper.getStringData("account", "") + "&type=D";
            } else {//分享用户
                url = Config.url + "/share/html/DriverShareGuest.html?account=" + spHelper.getStringData("account", "") + "&type=D";
            }

            // The link is first passed through addAuth and then through addOrign before it is
            // shared. For example, type "1" with channel "2" shares the resulting
            // DriverShareDriver link to WEIXIN.
            final String urlFinal = ApiParamsHelper.addOrign(ApiParamsHelper.addAuth(url));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Every share uses the launcher icon as its thumbnail, decoded from resources
                    // on each call.
                    UMImage image = new UMImage(ShareWebView.this,
                            BitmapFactory.decodeResource(ShareWebView.this.getResources(), R.drawable.ic_launcher));
                    // Channel 2 maps to WEIXIN, 1 to WEIXIN_CIRCLE and 3 to QQ. Each case first
                    // checks that the target app is installed, otherwise it only shows a toast.
                    switch (channelType) {
                        case 2:
                            SHARE_MEDIA weixin = SHARE_MEDIA.WEIXIN;
                            if (mShareAPI.isInstall(ShareWebView.this, weixin)) {
                                // The single shareAction is reconfigured on every call, so
                                // platform, title, text, media and target URL are all set again
                                // each time.
                                shareAction.setPlatform(weixin).setCallback(umShareListener)
                                        .withTitle(title).withText(content)
                                        .withMedia(image)
                                        .withTargetUrl(urlFinal)
                                        .share();
                            } else {
                                Toast.makeText(ShareWebView.this, "未安装微信", Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case 1:
                            SHARE_MEDIA sharemedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                            if (mShareAPI.isInstall(ShareWebView.this, sharemedia)) {
                                shareAction.setPlatform(sharemedia).setCallback(umShareListener)
                                        .withTitle(title).withText(content)
                                        .withMedia(image)
                                        .withTargetUrl(urlFinal)
                                        .share();
                            } else {
                                Toast.makeText(ShareWebView.this, "未安装微信", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            SHARE_MEDIA qq = SHARE_MEDIA.QQ;
                            if (mShareAPI.isInstall(ShareWebView.this, qq)) {
                                shareAction.setPlatform(qq)
                                        .setCallback(umShareListener)
                                        .withTitle(title)
                                        .withText(content)
                                        .withMedia(image)
                                        .withTargetUrl(urlFinal)
                                        .share();
                            } else {
                                Toast.makeText(ShareWebView.this, "未安装QQ", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            });
        }
    }

    private UMShareAPI mShareAPI;
    private ShareAction shareAction;
    /**
     * Reports the SDK's outcome for each share as a toast that starts with the platform name.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ShareWebView.this, platform + "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ShareWebView.this, platform + "分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ShareWebView.this, platform + "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results returned by the platform apps to the share SDK, so that umShareListener
        // can be called. mShareAPI is set in initViews, so this relies on initViews having run in
        // onCreate.
        mShareAPI.onActivityResult(requestCode, resultCode, data);

    }

}
