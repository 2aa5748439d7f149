/*
 * Shows a web page in a WebView, taking the url, title, optional headers and share flags from the
 * launching Intent, and turns a url with no scheme into an https one. An AndroidtoJs instance is
 * exposed to page scripts as "android" and "Android" only while Config.isAppPage accepts the
 * current url; bridgeFor checks this again before and during each navigation. Page scripts call
 * back to close the screen, switch main tabs through TabChangeEvent, share, open car sticker
 * screens or log in. The WebViewClient sends messages to handler, which shows either the page or
 * the error layout. hasRedPacket and hasClickShare link a share started from script to onResume,
 * which posts addShareLog when the user comes back.
 */
package com.belredor.deliverydriver.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.api.BCApi;
import com.belredor.deliverydriver.api.MineAPI;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;
import com.belredor.deliverydriver.model.TabChangeEvent;
import com.belredor.deliverydriver.service.BancheLoctionService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStickerTask.CarStickerTaskActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarActivity;
import com.belredor.deliverydriver.ui.mine.carSticker.carStuckerApply.ApplyCarRecordActivity;
import com.belredor.deliverydriver.ui.order.GetPcketActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DipUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ShareUtils;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    private String TAG = WebViewActivity.class.getSimpleName();
    private WebView webView;
    private LinearLayout llError;
    /**
     * Read from INTENT_HAS_SHARE; it only decides whether the toolbar share icon is set up.
     */
    private boolean hasShare = false;
    /**
     * Set by INTENT__SHARE_GET_RED_PACKET or by JSToAppShareWithSomething. It keeps the title bar
     * hidden, silences share error and cancel toasts, and lets onResume post the share log.
     */
    private boolean hasRedPacket = false;
    private ShareUtils shareUtils;
    /**
     * Blocks overlapping addShareLog posts; its callbacks clear it again unless the activity is
     * finishing.
     */
    private boolean isLoading;

    private boolean isRequest;
    private SPHelper spHelper = null;
    private String loginUrl = Config.UrlLoginNew;
    /**
     * Takes the return value of shareUtils.share in JSToAppShareWithSomething; the next onResume
     * uses it and then clears it.
     */
    private boolean hasClickShare = false;//看看当前是否点击了分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spHelper = SPHelper.make(this);
        // The layout has to be attached before findViews looks up web_view and the error root.
        addContentView(R.layout.web_view);
        // Paired with unregister in onDestroy; while registered, any TabChangeEvent closes this
        // page through onTabChange.
        EventBus.getDefault().register(this);
        findViews();
        // findViews has already put this extra into tvTitle; the field is kept for
        // showShareButtonIfNeed, share and the handler's title bar rule.
        title = this.getIntent().getStringExtra("title");
        if(title != null){
            tvTitle.setText(title);
        }
        boolean isHide = this.getIntent().getBooleanExtra("DontShowTitle",false);
        // The title bar is hidden for the 活动中心 title or when DontShowTitle is true; handler
        // message 1 applies the same test so each new page start does not bring the bar back.
        if((!StringUtil.isEmpty(title) && title.equals("活动中心")) || isHide)
            rlTitle.setVisibility(View.GONE);

        shareUtils = new ShareUtils(WebViewActivity.this);
        url = getIntent().getStringExtra("url");
        // Null when the caller sent no headers, and then the plain loadUrl below is used.
        headersMap = (HashMap<String, String>)getIntent().getSerializableExtra("headers");
        LogUtil.i(TAG, "url=" + url);
        hasShare =  getIntent().getBooleanExtra(INTENT_HAS_SHARE, false);
        hasRedPacket =  getIntent().getBooleanExtra(INTENT__SHARE_GET_RED_PACKET, false);
        if(hasRedPacket) {
            rlTitle.setVisibility(View.GONE);
        }

        if (url != null) {
            if(!url.startsWith("http")&&!url.startsWith("file:")){
                url = "https://"+url;
            }
            url = Config.backend(url);
            LogUtil.d(TAG,url);
            // Runs before the first load so the starting page gets or loses the interfaces by its
            // own url, since findViews registered both names without any check.
            bridgeFor(webView, url, new AndroidtoJs(), "android", "Android");
            if(headersMap != null){
                webView.loadUrl(url, headersMap);
            }else {
                webView.loadUrl(url);
            }

        }

        // Has to come after title and url are set, because it returns early if either is empty.
        showShareButtonIfNeed();
        LogUtil.i("hasShare=" + hasShare);
        shareUtils.setUmShareListener(umShareListener);

        // Read here for getUserKey, which binds it after a login made through the page.
        clientid = spHelper.getStringData("clientid","");
    }

    /**
     * Intent extra keys shared with callers and with shareGetRedPacket.
     */
    public static final String INTENT_HAS_SHARE = "hasShare";
    public static final String INTENT__SHARE_GET_RED_PACKET = "share_get_red_packet";
    /**
     * 打开网页
     *
     * @param context
     * @param title
     * @param url
     */
    public static void actionActivity(Context context, String title, String url) {
        // Opens a plain page: no share flags and no headers, so onCreate loads the url without
        // extra headers.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * isHide is stored as DontShowTitle, which hides the title bar in onCreate and in handler
     * message 1.
     */
    public static void actionActivity(Context context, String title, String url,boolean isHide) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("DontShowTitle",isHide);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops a pending handleShareRunnable so addShareLog does not run after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onTabChange(TabChangeEvent event) {
        finish();
    }

    private void showShareButtonIfNeed() {
        if (!hasShare) return;
        // A share link needs both values, so the icon is not set up without them.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(url)) return;

        //如果标题是活动中心，则隐藏toolbar
        if (title.equals("活动中心")) {
            rlTitle.setVisibility(View.GONE);
        }else{
            // Pads the title 30dp on the left and 48dp on the right to make room for the share
            // icon in ivRight; its click goes to onClick.
            tvTitle.setPadding(DipUtil.dip2px(this, 30), tvTitle.getPaddingTop(), DipUtil.dip2px(this, 48), tvTitle.getPaddingBottom());
            ivRight.setBackgroundResource(R.drawable.fenxiang);
            ivRight.setOnClickListener(this);

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right icon is handled here; all other clicks are left to BaseActivity.
        if(v.getId() == R.id.title_view_iv_right) {
            share();
        }
    }

    public static void shareGetRedPacket(Context context, SPHelper spHelper) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Builds the share-get-packet url with platform=app and the account, wraps it with addAuth
        // and then addUserType, and marks the launch as a red packet share.
        intent.putExtra("url", ApiParamsHelper.addUserType(ApiParamsHelper.addAuth(Config.URL_SHARE_GET_PACKET + "?platform=app&account=" + ApiParamsHelper.getAccount(spHelper))));
        intent.putExtra(INTENT__SHARE_GET_RED_PACKET, true);
        context.startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The user is coming back from a share started in script on a red packet page; the
        // zero-delay post runs addShareLog after onResume returns.
        if (hasClickShare && hasRedPacket) {
            mHandler.postDelayed(handleShareRunnable, 0);
        }
        // Cleared on every resume so a later return does not log the same share again.
        hasClickShare = false;
    }
    /**
     * Created at field init on the main thread, so posted runnables run on the UI thread.
     */
    Handler mHandler = new Handler();

    Runnable handleShareRunnable = new Runnable() {
        @Override
        public void run() {
            addShareLog();
        }
    };

    String title;

    /**
     * Set once in onCreate; share() sends this starting url, not the page the WebView has moved to
     * since.
     */
    String url;
    private HashMap<String,String> headersMap;
    //分享
    private void share() {
        Log.i("shareLog","title--->"+title);
        String realUrl = url;

        // Recruit driver links are shared without the app marker. Example: URL_RECRUIT_DRIVER +
        // "?a=1&platform=app" becomes URL_RECRUIT_DRIVER + "?a=1".
        if (realUrl != null && realUrl.startsWith(Config.URL_RECRUIT_DRIVER)) {
            realUrl = realUrl.replace("&platform=app", "");
        }

        // The toolbar share sends the title as both title and content.
        ShareActivity.startShareActivity(WebViewActivity.this, title, title, realUrl);
    }

    //查找控件
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void findViews() {
        tvTitle.setText(this.getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.web_view);
        llError = (LinearLayout) findViewById(R.id.web_view_error_root);

        webView.getSettings().setLoadWithOverviewMode(true);
        // Only the 关于我们 page gets a wide viewport; every page gets overview mode.
        if (tvTitle.getText().toString().equals("关于我们")) {
            webView.getSettings().setUseWideViewPort(true);

        }
        // Script must be on for the page to reach the bridge interfaces.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(webViewClient);
        // Both names are registered here for every page; bridgeFor removes them later when the url
        // is not an app page.
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        webView.addJavascriptInterface(new AndroidtoJs(), "Android");
        webView.getSettings().setDomStorageEnabled(true);
        // Pages are fetched from the network each time instead of from cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and later, the WebView's compatibility mode decides which http content may
            // load inside https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
    }

    /**
     * 网页里的原生方法只给应用自己的网页（Config.isAppPage）：view 打开 url 前调用，
     * 别的网站的页面拿不到 names 这些 js 接口，回到应用的网页时再装上
     */
    public static void bridgeFor(WebView view, String url, Object bridge, String... names) {
        // Each name gets the same treatment, and the bridge passed in replaces any object already
        // registered under that name.
        for (String name : names) {
            if (Config.isAppPage(url)) {
                view.addJavascriptInterface(bridge, name);
            } else {
                view.removeJavascriptInterface(name);
            }
        }
    }

    //java与js交互
    public class AndroidtoJs {

        //回归到原生应用
        @JavascriptInterface
        public void backToApp() {
            WebViewActivity.this.finish();
        }

        //在浏览器打开连接
        @JavascriptInterface
        public void openBrower(final String url) {
            // Hands the url to whatever app handles ACTION_VIEW; any exception, such as no app to
            // handle it, is ignored, so the script gets no error.
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                    }

                }
            });
        }

        //调用原生分享
        @JavascriptInterface
        public void share(final String title, final String content, final String url) {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the toolbar share, the page supplies its own content text and url.
                    ShareActivity.startShareActivity(WebViewActivity.this, title, content, url);
                }
            });
        }
        //返回到接单页面
        @JavascriptInterface
        public void JSToAppReceiving(){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks for main tab 0 and closes this page; since this activity is registered,
                    // onTabChange also gets the event.
                    EventBus.getDefault().post(new TabChangeEvent(0));
                    WebViewActivity.this.finish();
                }
            });
        }

        //js调用原生返回切换页面
        @JavascriptInterface
        public void backToMainTab(final String index){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A non-numeric index such as "abc" throws NumberFormatException, which is
                        // ignored, so the page stays open.
                        int tabIndex = Integer.parseInt(index);
                        EventBus.getDefault().post(new TabChangeEvent(tabIndex));
                        WebViewActivity.this.finish();
                    }catch (Exception e){

                    }
                }
            });
        }

        //js页面调用原生分享并且领取红包,返回

        @JavascriptInterface
        public void JSToAppShareWithSomething(final String tagStr, final String shareUrl, final String shareMainTitle, final String shareSubTitle){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set before parsing, so even a page opened without the red packet extra
                        // will have its share logged in onResume.
                        hasRedPacket = true;

                        int tag = Integer.parseInt(tagStr);
                        shareUtils.setShareData(shareMainTitle,shareSubTitle,shareUrl);

                        // Tags 0, 1 and 2 map to share codes 1, 2 and 3, and only a share that
                        // share() reports as started sets hasClickShare. Tags 3 and 4 open car
                        // sticker screens. Any other tag only stores the share data.
                        switch (tag){
                            case 0:
                                hasClickShare = shareUtils.share(1);
                                break;
                            case 1:
                                hasClickShare = shareUtils.share(2);
                                break;
                            case 2:
                                hasClickShare = shareUtils.share(3);
                                break;
                            case 3:
                                //车贴申请
                                if (spHelper.getStringData("status", "").equals("Y")) {
                                    applyCarPaste();
                                } else {
                                    Toast.makeText(WebViewActivity.this, "您的资料尚未审核通过，暂不能使用该功能", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 4:
                                //车贴任务
                                if (spHelper.getStringData("status", "").equals("Y")) {
                                    taskCarPaste();
                                } else {
                                    Toast.makeText(WebViewActivity.this, "您的资料尚未审核通过，暂不能使用该功能", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }catch(Exception e){

                    }

                }
            });
        }

        //网页后退
        @JavascriptInterface
        public void pageBack(){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Moves back through WebView history; on the first page it does nothing and
                    // does not close the activity.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }
                }
            });
        }

        //跳转车贴申请和车贴任务
        @JavascriptInterface
        public void JSToAppOfCarsticker(final String tag){
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Literal.equals handles a null tag; values other than "1" and "2" are
                    // ignored.
                    if ("1".equals(tag)) {
                        applyCarPaste();
                    } else if("2".equals(tag)) {
                        taskCarPaste();
                    }
                }
            });
        }

        //H5登录
        @JavascriptInterface
        public void commonLoginView(String account,String password,String authorization,int isCheckPwd){
            Log.i("H5 Account: ",account+"   Type: "+isCheckPwd);
            // 1 means a password login; any other value sends the authorization code with an empty
            // password, which sendRequest leaves out. The key is always 0.
            if(isCheckPwd == 1){
                //密码登陆
                sendRequest(0,account,password,"");
            }else{
                ///code登陆
                sendRequest(0,account,"",authorization);
            }
        }

            @JavascriptInterface
            public void getUserKey(String sessionId, String authorization) {
                // Both values are stored before the check below, so an empty authorization still
                // overwrites the stored one.
                Preference.getInstance().putString("sessionId", sessionId);
                Preference.getInstance().putString("authorization", authorization);
                // 绑定个推CID
                if (StringUtil.isEmpty(authorization)) {
                    // An empty authorization skips the device binding and the push setting fetch.
                    return;
                }
                // clientid comes from onCreate; if it is empty, binding is skipped but the push
                // settings are still fetched.
                if (!StringUtil.isEmpty(clientid)) {
                    BCApi.getInstance().bindGetui(clientid);
                }
                getPushSwitch();

            }


    }

    /**
     * Read from spHelper at the end of onCreate.
     */
    private String clientid;
    //获取后台推送的配置信息
    private void getPushSwitch() {
        BCApi.getInstance().getPushSwitch(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                try {
                    JSONObject object1 = new JSONObject(jsonResponse.toString());
                    // Reads the "data" object of the response; optInt turns a missing isOpen or
                    // timeInterval into 0, and any parse error is ignored.
                    JSONObject object = object1.getJSONObject("data");
                    Preference.getInstance().putInt("isOpen",object.optInt("isOpen"));
                    Preference.getInstance().putInt("timeInterval",object.optInt("timeInterval"));
                    // Only isOpen == 1 starts the location service; the stored values are saved
                    // either way.
                    if (object.optInt("isOpen") == 1) {
                        Intent intent = new Intent(WebViewActivity.this,BancheLoctionService.class);
                        startService(intent);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onReqFailed(String s, String s1) {

            }
        });
    }

    private void applyCarPaste(){
        //车贴申请
        if (spHelper.getStringData("status", "").equals("Y")) {
            getApplyDerail();
        } else {
            Toast.makeText(WebViewActivity.this, "您的资料尚未审核通过，暂不能使用该功能",
                    Toast.LENGTH_LONG).show();
        }
    }


    private void taskCarPaste(){
        if (spHelper.getStringData("status", "").equals("Y")) {
            openActivityNotClose(CarStickerTaskActivity.class, null);
        } else {
            Toast.makeText(WebViewActivity.this, "您的资料尚未审核通过，暂不能使用该功能",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取车贴详情
     */
    private void getApplyDerail() {
        showLoading();
        MineAPI.getInstance().getApplyDerail(spHelper.getStringData("account", ""), new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                try {
                    JSONObject obj = new JSONObject(result.baseJson);
                    // 2000000 is this server's success code; any other code shows the server's
                    // msg.
                    if (obj.optInt("code") == 2000000) {
                        JSONObject data = obj.optJSONObject("data");
                        // An id above 0 means an application already exists, so its record screen
                        // opens; otherwise the apply form opens.
                        if (data.optInt("id") > 0) {
                            openActivityNotClose(ApplyCarRecordActivity.class, null);
                        } else {
                            openActivityNotClose(ApplyCarActivity.class, null);
                        }

                    } else {
                        Toast.makeText(WebViewActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(WebViewActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to shareUtils.
        shareUtils.onActivityResult(requestCode, resultCode, data);
    }

    // 自定义一个WebViewClient
    private WebViewClient webViewClient = new WebViewClient() {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reaching the main page url closes this activity, but the checks below still run for
            // the same url.
            if(url.contains("driver_merge/class/banche/main/main.html")){
                WebViewActivity.this.finish();
            }

            if (url != null && url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }
                // Returning true stops the WebView from loading the tel: url itself after the
                // dialer opens.
                return true;
            } else if (url != null && url.startsWith("weixin://wap/pay?")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    ToastUtil.showToastLong(WebViewActivity.this, "请先安装微信！");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }else if (url.startsWith("huodidriver://?source=wxpay")) {
                finish();
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // The bridge is checked for the new url before it loads, so a page outside the app
                // loses the interfaces.
                bridgeFor(view, url, new AndroidtoJs(), "android", "Android");
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Checked again here because history moves and redirects may not go through
            // shouldOverrideUrlLoading.
            bridgeFor(view, url, new AndroidtoJs(), "android", "Android");
            // Message 1 hides any earlier error layout and shows the page again for each new load.
            handler.sendEmptyMessage(1);
            if (!isFinishing()) {
                showLoading();
            }
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            if (!isFinishing()) {
                dismissLoading();
            }
            super.onPageFinished(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The page is stopped, and message 2 puts the error layout in its place.
            webView.stopLoading();//如果有加载出错 终止
            handler.sendEmptyMessage(2);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // A page with a certificate error does not load; this path leaves the views as they
            // are and does not show the error layout.
            handler.cancel();// 证书有误时不加载
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    llError.setVisibility(View.GONE);
                    // Same rule as in onCreate, so a reload does not show a title bar that was
                    // hidden for a red packet page, the 活动中心 title or DontShowTitle.
                    if (!(hasRedPacket || "活动中心".equals(title) || getIntent().getBooleanExtra("DontShowTitle", false))) {
                        rlTitle.setVisibility(View.VISIBLE);
                    }
                    webView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The title bar is hidden too, so the error layout has the whole screen.
                    rlTitle.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    llError.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    /**
     * 添加活动分享的日志
     */
    private void addShareLog() {
        // A log post already in flight makes this call return at once, so two quick resumes send
        // only one request.
        if (isLoading) {
            return;
        }
        if (isFinishing()) return;
        isLoading = true;
        LogUtil.i("addShareLogtest");
        String url = Config.URL_POST_ADD_SHARE_LOG;
        AjaxParams params = new AjaxParams();
        ApiParamsHelper.addUserType(params);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                if (isFinishing())
                    return;
                try {
                    LogUtil.d(TAG, "result->" + result.baseJson);
                    JSONObject obj = new JSONObject(result.baseJson);
                    // On success the red packet screen opens; any other code shows the server's
                    // msg.
                    if (obj.optInt("code") == 2000000) {
                        GetPcketActivity.shareGetRedPacket(WebViewActivity.this);
                    } else {
                        Toast.makeText(WebViewActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // isLoading is cleared before returning on a parse error as well, so a later
                    // share can still be logged.
                    isLoading = false;
                    return;
                }

                isLoading = false;
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                if (isFinishing()) {
                    return;
                }

                Toast.makeText(WebViewActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                isLoading = false;
            }
        }, 0);
    }
    //发送登录请求、绑定设备号
    private void sendRequest(final int key, final String mAccount, final String pwd,String code) {
        AjaxParams params = new AjaxParams();
        String url = "";

        // Stored before the request, so a password login, which passes an empty code, leaves
        // authorization empty until the success branch stores the server's value.
        spHelper.setStringData("authorization",code);
        if (key == 0) {
            //参数
            params.put("account", mAccount);
            params.put("type", "D");
            // A null or empty password is not sent, so the server gets only account, type and code
            // context.
            if (pwd != null && pwd.length() > 0) {
                params.put("password", pwd);
            }
            url = loginUrl;
        }
        isRequest = true;
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                isRequest=false;
                strMsg.printStackTrace();
                Toast.makeText(WebViewActivity.this, "网络有误", Toast.LENGTH_SHORT)
                        .show();

            }

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                // Cleared first so every outcome below, including a parse failure, ends the
                // request state.
                isRequest=false;
                JSONObject obj = null;
                try {
                    String responseStr = result.baseJson;
                    obj = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(WebViewActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (obj.optInt("code") == 2000000) {
                    // The session is stored only when result.which is 0.
                    if (result.which == 0) {
                        JSONObject data= obj.optJSONObject("data");
                        // Saves the login state the main screen reads, binds the device id to the
                        // account, then replaces this page with NMainActivity using a slide
                        // animation.
                        spHelper.setStringData("authorization", data.optString("authorization"));
                        spHelper.setStringData("account", mAccount);
                        spHelper.setStringData("token", data.optString("token"));
                        spHelper.setStringData("userid", mAccount);
                        spHelper.setStringData("pwd", pwd);
                        spHelper.setBooleanData("login", true);
                        spHelper.setStringData("id", obj.optString("id"));
                        LogUtil.d(TAG, "LoginActivity：个推认证，设备号和用户名绑定");
                        AuthAPI.getInstance().sendRequest(WebViewActivity.this, spHelper.getStringData("clientid", ""), mAccount);

                        Intent intent = new Intent(WebViewActivity.this, NMainActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                } else {
                    Toast.makeText(WebViewActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();

                }


            }
        },key);

    }

    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The toast shows the platform's enum name followed by the result text.
            if(isFinishing()) return;
            Toast.makeText(WebViewActivity.this, platform + "分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(isFinishing()) return;
            // Red packet shares do not show failure or cancel toasts.
            if(hasRedPacket) return ;
            Toast.makeText(WebViewActivity.this, platform + "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(isFinishing()) return;
            if(hasRedPacket) return ;
            Toast.makeText(WebViewActivity.this,platform + "分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    public void onReload(View view){
        // Reloads the current page; onPageStarted then hides the error layout and shows the page.
        webView.reload();
    }

    public void onSolution(View view){

    }
}
