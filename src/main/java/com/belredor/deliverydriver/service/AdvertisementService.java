/*
 * Fetches the home-screen advertisement for the logged-in user and opens it as a dialog activity.
 * Each start command runs getAdvertisement on a new thread. That method reads userid and sessionId
 * from the Preference instance that onCreate sets up, then sends the request through FinalHttp
 * with the session id as a header. When the reply is JSON and carries an image URL, the image,
 * link and title go to AdvertisementDialogActivity. The service gives no binder.
 */
package com.belredor.deliverydriver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.AdvertisemenHttpMode;
import com.belredor.deliverydriver.ui.home.AdvertisementDialogActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.ToastUtil;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class AdvertisementService extends Service {


    private static final String TAG = "AdvertisementService";
    private Preference sp;
    //首页广告
    private static final String URL_GET_HOMEAD = Config.namesPaceNewII+"/v232/user/homead";

    @Override
    public IBinder onBind(Intent intent) {
        // Clients get no binder, so the service is driven through start commands alone.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must happen before any start command, because getAdvertisement reads userid and
        // sessionId from sp.
        sp = Preference.getInstance();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command triggers its own fetch on its own thread, so two start commands send
        // two requests and can open two dialogs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdvertisement();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    private void getAdvertisement() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getString("userid"));
        ApiParamsHelper.addUserType(params);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // The session id travels as a request header, while account and user type travel in the
        // params.
        FinalHttp.fp.get(URL_GET_HOMEAD, new Header[]{new MyHeader("sessionId", sp.getString("sessionId"))}, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.i(TAG, "result:" + result.baseJson);
                if (PatternUtil.isJson(result.baseJson)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson fills data as an AdvertisemenHttpMode instead of a plain map.
                    JsonResult<AdvertisemenHttpMode> jsonResult = gson.fromJson(result.baseJson, new TypeToken<JsonResult<AdvertisemenHttpMode>>(){}.getType());
                    // A reply with no data or no image URL shows nothing. A reply that has an
                    // image URL still opens the dialog when url or title is null.
                    if (jsonResult.data == null || jsonResult.data.getImgUrl() == null){
                        return;
                    }else {
                        String imgUrl = jsonResult.data.getImgUrl();
                        String url = jsonResult.data.getUrl();
                        String title = jsonResult.data.getTitle();
                        AdvertisementDialogActivity.actionActivity(AdvertisementService.this, imgUrl, url, title);
                    }
                } else {
                    // Any reply that is not JSON gets a short toast and nothing more.
                    ToastUtil.showToastShort(AdvertisementService.this, "数据格式错误");
                    return;
                }
            }
            @Override
            public void onFailure(int errorNo, Throwable e) {
                Toast.makeText(AdvertisementService.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * A minimal Apache Header carrying one name and value pair. getElements returns an empty
     * array, so no elements are parsed out of the value.
     */
    public static class MyHeader implements org.apache.http.Header {
        private String name;
        private String value;

        public MyHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public HeaderElement[] getElements() throws ParseException {
            return new HeaderElement[0];
        }
    }
}
