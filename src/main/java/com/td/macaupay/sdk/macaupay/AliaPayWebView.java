/*
 * Shows a web payment page inside a WebView and reports how it ended to the calling Activity
 * through result codes. The page address comes from the "url" intent extra. Each page start resets
 * and shows the progress bar, the chrome client advances it, and a finished page hides it.
 * Reaching MyHttpClient's base URL plus "888889.tran" ends the activity with 200, while the back
 * and close buttons end it with 201. Cookies are cleared when the activity is destroyed.
 */
package com.td.macaupay.sdk.macaupay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.td.macaupay.sdk.tools.Logger;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;
import com.td.macaupay.sdk.tools.MyHttpClient;

public class AliaPayWebView extends Activity implements View.OnClickListener{
    private WebView wv ;
    private ProgressBar progress;
    /**
     * Holds view ids resolved by name in the fixed order back, forward, close; onClick compares
     * against these indices, so reordering the array changes which button does what.
     */
    private int []ids;
    private ImageView iv_back;
    private TextView iv_forward;
    private String url = "https://openapi.alipaydev.com/gateway.do?";

    String r_url;

    TextView title;
    MPUser user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(M.findIdByName(this,"mpsdk_alipay_layout", "layout"));
        ids = new int[]{
                M.findIdByName(this,"wv_back", "id"),
                M.findIdByName(this,"wv_forward", "id"),
                M.findIdByName(this,"wv_close", "id")
        };
        wv = (WebView) findViewById(M.findIdByName(this,"alisdk_wv", "id"));
        progress = (ProgressBar) findViewById(M.findIdByName(this,"mpsdk_progress", "id"));
        iv_back = (ImageView) findViewById(ids[0]);

        iv_forward = (TextView) findViewById(ids[1]);

        findViewById(ids[0]).setOnClickListener(this);
        findViewById(ids[1]).setOnClickListener(this);
        findViewById(ids[2]).setOnClickListener(this);

        // JavaScript and script-opened windows are enabled, while app cache, saved form data and
        // HTTP caching are turned off, so every load goes to the network.
        wv.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setSaveFormData(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        getIntent().getStringExtra("data");

        r_url = getIntent().getStringExtra("url");
        wv.loadUrl(r_url);

        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress.setProgress(newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each page so the bar does not start from the previous page's value.
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
                Logger.d("onStart=="+url);
                try {
                    // The whole URL string must match, so any added query parameter or a different
                    // base keeps the 200 result from firing; any exception here is only printed
                    // and the page keeps loading.
                    if(url.equals(MyHttpClient.getUrl()+"888889.tran")){
                        setResult(200);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                Logger.d("onFinish"+url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any SSL error instead of continuing past it.
                handler.cancel();
            }
        });

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed. It steps back in web history when possible and
        // otherwise does nothing, so leaving the page takes the on-screen back or close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(wv.canGoBack()){
                wv.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View arg0) {
        // Back and close both return 201 with an empty Intent, so the caller cannot tell them
        // apart.
        if (arg0.getId()==ids[0]) {
            setResult(201, new Intent());
            finish();
        }else if(arg0.getId()==ids[2]){
            setResult(201, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Session cookies and then all remaining cookies are removed, so a later WebView in the
        // app starts without this session's cookies.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
