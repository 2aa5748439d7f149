/*
 * Handles driver sign-in: login posts the account and password saved in SPHelper, stores the
 * returned authorization and token, and then routes the user according to the caller's logState.
 * When a client id is given, a successful login goes on to sendRequest, which registers that
 * device for the phone's account. A rejected code or a network error opens the web login page
 * built by getLoginUrl and closes the calling Activity. The singleton keeps one SPHelper in
 * spHelper, which login replaces on each call and getLoginUrl creates only when it is missing.
 */
package com.belredor.deliverydriver.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.home.BancheWebViewActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthAPI {
    /**
     * Shared by login, its callbacks and getLoginUrl; getLoginUrl builds one only if login has not
     * set it yet.
     */
    protected SPHelper spHelper;
    //新登录接口
    private String loginUrl = Config.UrlLoginNew;
    private String singleSignOn = Config.namesPaceNew + "/v230/user/singlesignon";
    private static final String TAG="AuthAPI";
    private static AuthAPI api;

    private AuthAPI() {
    }

    public static AuthAPI getInstance() {
        // Creates the single instance on the first call; later calls return the same object.
        api = api != null ? api : new AuthAPI();
        return api;
    }

    public String getLoginUrl(Context context) {
        String city, province;
        if (spHelper == null) {
            spHelper = SPHelper.make(context);
        }
        // The stored province decides the branch: with no province, both values fall back to fixed
        // defaults even if a city is stored; otherwise both stored values are used, and a missing
        // city becomes an empty string.
        if (StringUtil.isEmpty(spHelper.getStringData("bmp_province", ""))) {
            province = "广东省";
            city = "深圳市";
        } else {
            province = spHelper.getStringData("bmp_province", "");
            city = spHelper.getStringData("bmp_city", "");
        }
        // Province and city are appended as raw query values after loginType=2, e.g. stored P and
        // C give pwdLogin.html?loginType=2&province=P&city=C.
        return Config.getNewUrlII() + "/h5/driver_merge/class/banche/login/pwdLogin.html?loginType=2&province=" + province + "&city=" + city;
    }

    /**
     * The phone argument is not sent with the login; after success it goes to sendRequest as the
     * account. logState 1 opens the home screen, 3 only closes the Activity, and any other value
     * leaves the Activity open.
     */
    public void login(final Activity context, String clientid, final String phone, final int logState) {
        spHelper = SPHelper.make(context);
        final AjaxParams params = new AjaxParams();
        // Credentials come from the values saved under account and pwd, not from the arguments; if
        // nothing is saved, both are sent as empty strings.
        params.put("account", spHelper.getStringData("account", ""));
        params.put("password", spHelper.getStringData("pwd", ""));
        params.put("type", "D");
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(loginUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                // the response carries the authorization and token, so its body is not logged
                LogUtil.d(TAG, "loginUrl result received");
                try {
                    JSONObject obj = new JSONObject(result.baseJson);
                    JSONObject baseData = obj.optJSONObject("data");
                    // Only code 2000000 counts as success; optInt returns 0 when code is missing,
                    // which leads to the failure branch.
                    if (obj.optInt("code") == 2000000) {
                        spHelper.setStringData("authorization", baseData.optString("authorization"));
                        spHelper.setStringData("token", baseData.optString("token"));
                        // The login flag is set only after both credentials are stored.
                        spHelper.setBooleanData("login", true);
                        // A null or empty clientid skips device registration.
                        if (!TextUtils.isEmpty(clientid)) {
                            AuthAPI.getInstance().sendRequest(context, clientid, phone);
                        }
                        if (logState == 1) {
                            Intent intent;
                            // isBusHome chooses the web home over the native main screen; when the
                            // flag is unset, the native screen opens.
                            if (spHelper.getBooleanData("isBusHome", false)) {
                                intent = new Intent(context, BancheWebViewActivity.class);
                            } else {
                                intent = new Intent(context, NMainActivity.class);
                            }
                            context.startActivity(intent);
                            context.finish();
                        } else if (logState == 3) {
                            context.finish();
                        }
                    } else {
                        // Shows the server's msg, then replaces this screen with the web login
                        // page, the same path a network failure takes.
                        Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                        String url = AuthAPI.this.getLoginUrl(context);
                        WebViewActivity.actionActivity(context, "登录", url, false);
                        context.finish();
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only printed: no toast, no navigation, and the Activity
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
                String url = AuthAPI.this.getLoginUrl(context);
                WebViewActivity.actionActivity(context, "登录", url, false);
                context.finish();
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }, 0);
    }

    /**
     * Registers deviceComm against account with deviceType 1 and the user type added by
     * ApiParamsHelper; the outcome is only logged or toasted and nothing is stored.
     */
    public void sendRequest(final Context context, String deviceComm, final String account) {
        AjaxParams params = new AjaxParams();
        params.put("account", account);
        params.put("deviceType", "1");
        params.put("deviceComm", deviceComm);
        ApiParamsHelper.addUserType(params);
        LogUtil.d(TAG, "设备号==" + deviceComm);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(singleSignOn, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "singleSignOn result->" + result.baseJson);
                try {
                    JSONObject obj = new JSONObject(result.baseJson);
                    // Unlike login, getInt and getString throw when code or msg is absent, so such
                    // a response ends in the catch below.
                    if (obj.getInt("code") == 2000000) {
                        LogUtil.d(TAG, "---message---"+obj.getString("msg"));
                    } else {
                        // A server error mentioning an empty device number is dropped silently;
                        // other errors are toasted when a context exists.
                        if (obj.getString("msg").contains("设备号不能为空")) {
                            return;
                        }
                        if (context != null) {
                            Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                if (context != null) {
                    Toast.makeText(context, "网络有误", Toast.LENGTH_SHORT).show();
                }
            }
        }, 0);
    }

}
