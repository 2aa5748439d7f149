/*
 * Hosts the driver's H5 pages in a WebView and connects them to native features: login keys, push
 * binding, QR scanning, photo upload, sharing, brightness, back navigation and logout. onCreate
 * registers for EventBus push messages, asks for permissions and calls init, which builds the
 * start URL and then configures and loads the WebView. Pages call native code through the
 * AndroidtoJs object registered as "android". Native screens (scanner, photo wall, share) return
 * through onActivityResult. That method feeds the pending upload callback or loads a QR result
 * page. The upload callbacks, the title bar and the window params in lp are shared across these
 * paths.
 */
package com.belredor.deliverydriver.ui.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.Zxing.CaptureActivity;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.api.BCApi;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;
import com.belredor.deliverydriver.model.ExitEvent;
import com.belredor.deliverydriver.model.PushMessage;
import com.belredor.deliverydriver.service.BancheLoctionService;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.ClippingPicture;
import com.belredor.deliverydriver.utils.FenguoUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SdcardUtil;
import com.belredor.deliverydriver.utils.ShareUtils;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.UpdateUtil;
import com.belredor.deliverydriver.utils.WebValue;
import com.belredor.deliverydriver.view.photowall.PhotoWallType;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BancheWebViewActivity extends Activity {
    private WebView mWebview;
    private WebSettings mSettings;
    /**
     * Pending upload callbacks. At most one of them is normally set, and each must receive exactly
     * one value (a URI or null) before it is replaced or dropped.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    /**
     * Default start page. It already has a query string, so later parameters are appended with
     * "&".
     */
    private String url = Config.H5Url + "driver_merge/index.html?origin=hd";
    private Bundle bundle = null;
    private WindowManager.LayoutParams lp;
    private String logout = Config.namesPaceNew + "/v222/user/logout";
    private SPHelper sp;
    private static final int REQUEST_PERMISSION = 0;
    private String clientid;
    private RelativeLayout rl_title;
    private RadioGroup rg_group;
    /**
     * Set from each scanned QR code. Only the values "1" and "4" lead to a page load.
     */
    private String qrCodeType;
    private ShareUtils shareUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sp and shareUtils must exist before init, because init reads sp and attaches the share
        // listener to shareUtils.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_banche_webview);
        sp = SPHelper.make(this);
        shareUtils = new ShareUtils(this);
        EventBus.getDefault().register(this);
        setGetuiIniteService();
        UpdateUtil updateUtil = new UpdateUtil(this);
        updateUtil.checkUpdate(false, false);
        init();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops push events from reaching a destroyed activity whose WebView is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        // A stored authorization means a session already exists. The push client id is bound and
        // the location switch is fetched without waiting for the page to log in again.
        if (!StringUtil.isEmpty(Preference.getInstance().getString("authorization"))) {
            clientid = sp.getStringData("clientid", "");
            if (!StringUtil.isEmpty(clientid)) {
                BCApi.getInstance().bindGetui(clientid);
            }
            getPushSwitch();
        }
        // These flags mark this screen as the active home, setting isBusHome true and isGoosHome
        // false.
        sp.setBooleanData("isGoosHome", false);
        sp.setBooleanData("isBusHome", true);
        bundle = getIntent().getExtras();
        // A non-empty "url" extra replaces the default start page.
        if (bundle != null && !StringUtil.isEmpty(bundle.getString("url"))) {
            url = bundle.getString("url");
        }
        // Only pages under Config.H5Url get the saved account and password. For example, the
        // default URL becomes "...index.html?origin=hd&account=A&psw=P". An empty string is
        // appended when no value is saved.
        if (url != null && url.startsWith(Config.H5Url)) {
            url = url + "&account=" + sp.getStringData("account", "") + "&psw=" + sp.getStringData("pwd", "");
        }
        mWebview = (WebView) findViewById(R.id.web_view);
        rl_title = (RelativeLayout) findViewById(R.id.rlTitle);
        // The title bar with the tab group is shown only for main.html pages.
        if (!url.contains("main.html")) {
            rl_title.setVisibility(View.GONE);
        }
        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rg_group.setOnCheckedChangeListener(onCheckedChangeListener);
        initWebView();
        shareUtils.setUmShareListener(umShareListener);
    }

    private void setGetuiIniteService() {
        int writeExternalStoragePermission = PackageManager.PERMISSION_GRANTED;
        int cameraPermission = PackageManager.PERMISSION_GRANTED;
        PackageManager pm = getPackageManager();

        writeExternalStoragePermission = pm.checkPermission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName());
        cameraPermission = pm.checkPermission(android.Manifest.permission.CAMERA, getPackageName());
        // Below API 23 permissions are granted at install time, so a request is made only on newer
        // systems. Both permissions are requested together if either one is missing.
        if (Build.VERSION.SDK_INT >= 23
                && (writeExternalStoragePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }

    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void initWebView() {
        lp = getWindow().getAttributes();
        mSettings = mWebview.getSettings();
        mSettings.setJavaScriptEnabled(true);// 支持js
        // Pins text zoom at 100% so the system font size does not rescale the H5 layout.
        mSettings.setTextZoom(100);
        mSettings.setBlockNetworkImage(false);// false加载网络图片
        mSettings.setUseWideViewPort(true);// 支持屏幕适配
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setGeolocationEnabled(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https页面按兼容模式加载http资源
            mSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Registers the bridge as window.android, the same name used again by bridgeFor on page
        // start.
        mWebview.addJavascriptInterface(new AndroidtoJs(), "android");// 设置js接口
        mWebview.setWebChromeClient(chromeClient);
        mWebview.setWebViewClient(client);
        mWebview.loadUrl(url);
    }

    private void setLight(int backgroundValue) {
        // 0 or less maps to -1, which lets the window follow the system brightness. Other values
        // are scaled to 0..1, so 255 gives full brightness and 128 about 0.5.
        lp.screenBrightness = backgroundValue <= 0 ? -1f : backgroundValue / 255f;
        getWindow().setAttributes(lp);
    }

    /**
     * Grants geolocation to pages and routes every file-chooser request to the in-app photo wall
     * with a limit of one picture.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Allows every requesting origin, without retaining the grant, so each prompt is
			// answered the same way.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {

			// Any earlier pending callback is answered with null first. The WebView expects
			// exactly one answer per callback, and otherwise the earlier chooser would never
			// complete.
			if (mUploadCallbackAboveL != null) {
				mUploadCallbackAboveL.onReceiveValue(null);
			}

			mUploadCallbackAboveL = filePathCallback;
			// The chosen photo comes back later through onActivityResult under "photo_result".
			FenguoUtil.openPhotoWallActivity(BancheWebViewActivity.this,
					SdcardUtil.getCaremaPath(BancheWebViewActivity.this),
					1,PhotoWallType.PICK.getType(),true,1);

			return true;
		}

		// File-chooser entry used by older WebView versions, which pass a single-URI callback. The
		// other overloads funnel here.
		public void openFileChooser(ValueCallback<Uri> valueCallback,
				String acceptType) {

			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);

			}

			mUploadMessage = valueCallback;

			FenguoUtil.openPhotoWallActivity(BancheWebViewActivity.this,
					SdcardUtil.getCaremaPath(BancheWebViewActivity.this),
					1,PhotoWallType.PICK.getType(),true,1);

			}


		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	};

	/**
	 * Decides per URL whether the WebView or native code handles navigation, and adjusts the title
	 * bar and brightness first.
	 */
	private WebViewClient client = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Passes each new page to WebViewActivity.bridgeFor with a fresh AndroidtoJs under the
			// same "android" name.
			WebViewActivity.bridgeFor(view, url, new AndroidtoJs(), "android");

		}

		 @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Login pages force the title bar on. Other pages hide it, except main.html, which
			// keeps its current state.
			if (url.contains("pwdLogin.html") || url.contains("codeLogin.html")){
				rl_title.setVisibility(View.VISIBLE);
			}else {
				if (!url.contains("main.html")){
					rl_title.setVisibility(View.GONE);
				}

			}

			// Code-display pages (my code, receipt code, door key) get full brightness so they
			// scan easily. Every other page resets to the system brightness.
			if (url.contains("myinfo/myCode.html") || url.contains("order/receiptCode.html") || url.contains("doorKey.html")){
				setLight(255);
			}else {
				setLight(0);
			}
			// "tel:" links open the dialer with the number filled in, and the WebView does not
			// load them.
			if (!StringUtil.isEmpty(url) && url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (!StringUtil.isEmpty(url) && (url.startsWith("weixin://wap/pay?")||url.contains("androidamap://route"))){
			// A map-route link with the map package missing shows an install prompt and steps the
			// WebView back instead of launching.
			if (url.contains("androidamap://route") && !isAvilible("com.autonavi.minimap")){
				Toast.makeText(BancheWebViewActivity.this,"请先安装高德地图",Toast.LENGTH_SHORT).show();
				mWebview.goBack();
				return true;
			}else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// An unhandled pay or map intent is only logged, and the URL is still reported as
				// handled.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			} else if(url.startsWith("driver56://")){
		    	String ur = null;
				if(url.contains("wxpayurl")){
					ur = url.substring(url.indexOf("=")+1, url.length());
				}else if(url.contains("bcdriverwxpay")){
					ur = url.substring(url.indexOf("jumpUrl=")+8, url.length());
				}
				WebViewActivity.bridgeFor(view, ur, new AndroidtoJs(), "android");
				mWebview.loadUrl(ur);
		    	return true;
		    }
			else {
			WebViewActivity.bridgeFor(view, url, new AndroidtoJs(), "android");
			return super.shouldOverrideUrlLoading(view, url);
        }
		}




        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so pages with certificate problems are not shown.
            handler.cancel();
        }

    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share helper sees every result first, whatever the request code.
        shareUtils.onActivityResult(requestCode, resultCode, data);
        // A cancelled scanner or photo wall returns no data, and the pending upload is answered
        // with null so the page's chooser completes.
        if (data == null) {
			cancelUpload();
			return;
		}
        // 66 is the request code used by the bridge's qrCode method.
        if (requestCode == 66) {
            getQrCodeResult(data);
        } else if (data.getStringArrayExtra("photo_result") != null) {
            String files = data.getStringArrayExtra("photo_result")[0];
            int degree = ClippingPicture.readPictureDegree(files);
            try {
                // The photo is decoded at a reduced size (300, 600), rotated by its stored
                // orientation, then compressed to a file. A null file or any error, including
                // running out of memory, cancels the upload.
                File file = ClippingPicture.compressImage(ClippingPicture.rotateBitmap(ClippingPicture.decodeResizeBitmapSd(files, 300, 600), degree));
                if (file == null) {
                    cancelUpload();
                    return;
                }
                Uri uri = Uri.parse("file:///" + file.getAbsolutePath());
                // The URI goes to whichever callback is pending, and that callback is then
                // cleared, so a result is delivered only once.
                if (mUploadCallbackAboveL != null) {
                    Uri[] uris = {uri};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                    mUploadCallbackAboveL = null;
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                cancelUpload();
            } catch (Exception e) {
                e.printStackTrace();
                cancelUpload();
            }
        }
    }

    /**
     * Answers null to one pending callback, preferring the array form, and clears it.
     */
    private void cancelUpload() {
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private void getQrCodeResult(Intent data) {
        String jsonStr = data.getStringExtra("result");
        qrCodeType = WebValue.getValueByName(jsonStr, "codeType");
        String moblie = WebValue.getValueByName(jsonStr, "account");
        // Type "1" opens the accounts page for the scanned mobile number. Type "4" opens the order
        // confirmation page with the order id, fees and picture URL from the scan. Other types do
        // nothing.
        if (qrCodeType.equals("1")) {
            mWebview.loadUrl(Config.H5Url + "driver_merge/class/banche/myinfo/accounts.html?moblie=" + moblie);
        } else if (qrCodeType.equals("4")) {
            String orderId = WebValue.getValueByName(jsonStr, "orderId");
            String counterFee = WebValue.getValueByName(jsonStr, "counterFee");
            String transportMoney = WebValue.getValueByName(jsonStr, "transportMoney");
            String dispathcPicUrl = WebValue.getValueByName(jsonStr, "dispathcPicUrl");
            mWebview.loadUrl(Config.H5Url + "driver_merge/class/banche/order/qrCodeNotarization.html?orderId=" + orderId + "&counterFee=" + counterFee + "&transportMoney=" + transportMoney + "&dispathcPicUrl=" + dispathcPicUrl);
        }
    }

    /**
     * Scans all installed packages by name. An empty or null package list gives false.
     */
    private boolean isAvilible(String packageName) {
        final PackageManager packageManager = getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE

    }
    /**
     * Time of the last back press that showed the exit hint, in milliseconds. 0 means none yet.
     */
    long time = 0;

	 @Override
	 public void onBackPressed() {
         String url = mWebview.getUrl();
         if (url == null) {
             url = "";
         }

         // Back is ignored entirely on the notarization detail page.
         if (url.contains(Config.H5Url + "driver_merge/class/banche/order/notarizationDetals.html")) {
             return;
         }
         if (mWebview.canGoBack()) {
             // The main page and the index page use the double-press exit even when history
             // exists, so back never returns to earlier login pages.
             if (url.contains("class/banche/main/main.html") || url.contains("driver_merge/index.html")) {
                 getBackPressed();
             } else
                 mWebview.goBack();
         } else {
             // Without history, the box page closes at once, while other pages need the double
             // press.
             if (url.contains("class/banche/home/box.html")) {
                 this.finish();

             } else {
                 getBackPressed();
             }
         }
     }

    private void getBackPressed() {
        // The first press shows a hint and records the time. A second press within 2000 ms
        // finishes. For example, presses at 10000 and 11500 exit, but 10000 and 12500 only show
        // the hint again.
        if ((System.currentTimeMillis() - time) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();

        } else {
            this.finish();
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Choosing the rb_huodi tab switches to NMainActivity and closes this screen.
            if (radioGroup.getCheckedRadioButtonId() == R.id.rb_huodi) {
                startActivity(new Intent(BancheWebViewActivity.this, NMainActivity.class));
                finish();
            }
        }
    };

    /**
     * Methods called by page scripts through window.android. They run on a WebView background
     * thread, so any view work is posted to the UI thread.
     */
    public class AndroidtoJs {//定义JS需要调用的方法
        @JavascriptInterface
        public void getUserKey(String sessionId, String authorization) {
            // Both keys are stored even when empty. Push binding and the switch fetch happen only
            // when authorization is non-empty.
            Preference.getInstance().putString("sessionId", sessionId);
            Preference.getInstance().putString("authorization", authorization);
            if (!StringUtil.isEmpty(authorization)) {
                if (!StringUtil.isEmpty(clientid)) {
                    BCApi.getInstance().bindGetui(clientid);
                }
                getPushSwitch();
            }
        }

        @JavascriptInterface
        public void isShowTitle(final String isShowTitle) {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                  // Only the exact string "true" shows the title bar. Any other value hides it.
                  rl_title.setVisibility(isShowTitle.equals("true")? View.VISIBLE : View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void qrCode() {
            Intent intent = new Intent(BancheWebViewActivity.this, CaptureActivity.class);
            // The scan result returns to onActivityResult under request code 66.
            startActivityForResult(intent, 66);
        }

        @JavascriptInterface
        public void wxShare(final String type, final String title, final String shareContent, final String shareUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Type "1" shares with share(2) and type "2" with share(1). Other numbers
                        // do nothing. A non-numeric type throws and is silently ignored.
                        int shareType = Integer.parseInt(type);
                        shareUtils.setShareData(title, shareContent, shareUrl);
                        switch (shareType) {
                            case 1:
                                shareUtils.share(2);
                                break;
                            case 2:
                                shareUtils.share(1);
                                break;

                        }


                    } catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public void JSToAppLogout() {
            logout();
        }
    }

    /**
     * 接收来自个推服务推送过来的消息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PushMessage message) {
        // Sticky subscription, so the last posted PushMessage is also delivered at registration.
        // keyId 24 opens the box page for the order, and keyId 25 opens the notarization page.
        // Other keyIds are ignored.
        if (message.getKeyId() == 24) {
            mWebview.loadUrl(Config.H5Url + "driver_merge/class/banche/home/box.html?orderId=" + message.getOrderId());
        } else if (message.getKeyId() == 25) {
            mWebview.loadUrl(Config.H5Url + "driver_merge/class/banche/order/notarizationDetals.html?keyId=" + message.getKeyId() + "&orderId=" + message.getOrderId()
                    + "&applyId=" + message.getApplyId() + "&content=" + Uri.encode(String.valueOf(message.getContent())) + "&routeLine=" + Uri.encode(String.valueOf(message.getRouteLine())));
        }
    }

    /**
     * Fetches the server's location-report switch and stores isOpen and timeInterval. The location
     * service starts only when isOpen is 1. Parse errors and request failures are ignored.
     */
    private void getPushSwitch() {
        BCApi.getInstance().getPushSwitch(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    JSONObject obj = object.getJSONObject("data");
                    Preference.getInstance().putInt("isOpen", obj.optInt("isOpen"));
                    Preference.getInstance().putInt("timeInterval", obj.optInt("timeInterval"));
                    if (obj.optInt("isOpen") == 1) {
                        Intent service = new Intent(BancheWebViewActivity.this, BancheLoctionService.class);
                        startService(service);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onReqFailed(String errorNo, String strMsg) {

            }
        });
    }

    private void logout() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        String tok = sp.getStringData("token", "");
        // Config.time is shared and is reset here, so the timestamp signed below matches the one
        // current when the request is built.
        Config.time = System.currentTimeMillis() + "";
        String encodedKey = null;
        try {
            // The sign is MD5 of Base64("token:time"). trim removes the trailing line break that
            // Base64.DEFAULT adds, and the hash would differ if it stayed.
            encodedKey = Base64.encodeToString((tok + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String sing = MD5Utils.getMD5(encodedKey.trim());
        params.put("token", tok);
        params.put("sign", sing);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(logout, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult info) {
                JSONObject json = null;
                try {
                    json = new JSONObject(info.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Logout counts as done only when code is 2000000 and data.status is true. Any
                // other code shows the server's msg.
                if (json.optInt("code") == 2000000) {
                    JSONObject object = json.optJSONObject("data");
                    if (object.optBoolean("status")) {
                        Toast.makeText(BancheWebViewActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
                        String clientId = sp.getStringData("clientid", "");
                        boolean dontUpdate = sp.getBooleanData("dontUpdate", false);

                        // A few keys are read before clearData and written back after it, so city,
                        // time limits, client id, account and the update preference survive
                        // logout.
                        String restriction_cityJson = sp.getStringData("addrStr", "");
                        String timeLimitJson = sp.getStringData("time", "");
                        String userIdName = sp.getStringData("account", "");
                        sp.clearData();
                        sp.setStringData("addrStr", restriction_cityJson);
                        sp.setStringData("time", timeLimitJson);
                        sp.setStringData("clientid", clientId);
                        sp.setStringData("userid", userIdName);
                        sp.setBooleanData("first", false);
                        sp.setBooleanData("dontUpdate", dontUpdate);
                        Intent service = new Intent(BancheWebViewActivity.this, DialogService.class);
                        stopService(service);
                        EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
                        PushManager.getInstance().stopService(getApplicationContext());
                        // After local state is cleared and services are stopped, the login page
                        // opens in WebViewActivity and this screen closes.
                        String loginurl = AuthAPI.getInstance().getLoginUrl(BancheWebViewActivity.this);
                        WebViewActivity.actionActivity(BancheWebViewActivity.this, "登录", loginurl, false);
                        finish();

                    } else {
                        Toast.makeText(BancheWebViewActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(BancheWebViewActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(BancheWebViewActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                return;
            }
        }, 0);
    }

    /**
     * Shows a toast for each share outcome, except when the activity is already finishing.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

			 if(BancheWebViewActivity.this.isFinishing()) return;

            Toast.makeText(BancheWebViewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if(BancheWebViewActivity.this.isFinishing()) return;

            Toast.makeText(BancheWebViewActivity.this, "分享失败", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(BancheWebViewActivity.this.isFinishing()) return;

            Toast.makeText(BancheWebViewActivity.this, "分享取消", Toast.LENGTH_SHORT).show();

        }
    };

}
