/*
 * Shows driver registration: it asks the server for an SMS code, counts down 60 seconds on the
 * resend button, and watches the SMS store to help fill in the code. The countdown lives in the
 * second field and in the "codeTime" preference, which holds the epoch second of the last code
 * request, so reopening the screen resumes the countdown. A single Handler drives the countdown
 * through message 0 and is also given to SMSObserver. register() posts the phone, password, code
 * and device id; on success it calls sendRequest(2, ...), which logs in, stores the session
 * values, binds the push client and opens the main screen. isRequest blocks duplicate submissions,
 * and onDestroy removes pending ticks and the observer.
 */
package com.belredor.deliverydriver.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SMSObserver;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements Handler.Callback {
    private static final String TAG = "RegisterActivity";
    /**
     * Endpoint for requesting the SMS code, called with GET from sendRequest action 0.
     */
    private String codeUrl = Config.namesPaceNew + "/v301/user/getSmsCode";
    /**
     * Endpoint for creating the account, posted by register().
     */
    private String register = Config.namesPaceNew + "/v232/user/register";
    /**
     * The same login endpoint LoginActivity uses, here for the automatic login after registration.
     */
    private String loginUrl = Config.UrlLoginNew;

    private EditText etPhone, etCode, etPwd;
    private ImageView phoneDel, ivVisible;
    private TextView tvReSend, tvSend, tvRule;
    /**
     * Created with this activity as its callback, so every message it delivers lands in
     * handleMessage.
     */
    private Handler handler;
    /**
     * Seconds left on the resend countdown; while it is between 1 and 59, the code button is
     * ignored.
     */
    private int second;

    private SPHelper sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.register_activity);
        sp = SPHelper.make(getApplicationContext());
        initViews();
    }

    private void initViews() {
        // Must exist before getSms, which may schedule the first tick, and before SMSObserver is
        // built.
        handler = new Handler(this);
        tvTitle.setText("注册");
        etPhone = (EditText) findViewById(R.id.login_et_phone);
        etPhone.addTextChangedListener(textWatcher);
        etCode = (EditText) findViewById(R.id.login_et_code);
        etPwd = (EditText) findViewById(R.id.login_et_pwd);

        tvReSend = (TextView) findViewById(R.id.login_btn_code);//获取验证码
        tvRule = (TextView) findViewById(R.id.register_tv_rule);//阅读协议
        tvSend = (TextView) findViewById(R.id.login_btn_login);//立即注册

        tvSend.setOnClickListener(this);
        tvReSend.setOnClickListener(this);
        tvRule.setOnClickListener(this);
        phoneDel = (ImageView) findViewById(R.id.login_phone_del);
        ivVisible = (ImageView) findViewById(R.id.login_pwd_visible);

        phoneDel.setOnClickListener(this);
        ivVisible.setOnClickListener(this);

        findViewById(R.id.register_tv_look).setOnClickListener(this);

        // Kept for register(), which reads the device id from it.
        tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Restores any running countdown and registers the SMS observer; it runs once per
        // creation.
        getSms();
    }

    private void getSms() {
        // The saved time is in epoch seconds; 0 means no code is pending.
        int time = sp.getIntData("codeTime", 0);
        int currentTime = (int) (System.currentTimeMillis() / 1000);// 系统时间
        // Example: codeTime 1000 and now 1020 give second = 60 - 20 = 40, so the label shows 40
        // and ticks start. At 60 or more seconds since the request, second is 0 or less and the
        // plain label is shown.
        second = 60 - (currentTime - time);
        // second above 59 covers a request made this very second, or a clock that moved backwards;
        // both show the plain label.
        if (time == 0 || second > 59 || second <= 0) {
            tvReSend.setText("获取验证码");

        } else {
            tvReSend.setText("重新发送(" + second + ")");
            handler.sendEmptyMessageDelayed(0, 1000);

        }
        // The observer gets the handler and the code field; it watches the SMS content URI and its
        // descendants until onDestroy unregisters it.
        smsObserver = new SMSObserver(this, handler, etCode);
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, smsObserver);
    }

    /**
     * True from the start of a request until its callback runs; it guards both the code button and
     * the register button.
     */
    private boolean isRequest;

    /**
     * Filled in onClick just before register(), then read by register() and by its success
     * callback.
     */
    private String phone, pwd, codestr;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(s.toString())) {
                phoneDel.setVisibility(View.VISIBLE);
            } else {
                phoneDel.setVisibility(View.INVISIBLE);
            }
        }
    };

    private TelephonyManager tm;

    /**
     * Sends the fields gathered in onClick; on success it stores the password and login flag and
     * starts the automatic login.
     */
    private void register() {
        isRequest = true;
        AjaxParams params = new AjaxParams();
        // The device id from TelephonyManager is sent as deviceCommCode.
        String simID = tm.getDeviceId();

        params.put("phone", phone);
        params.put("password", pwd);
        params.put("vcode", codestr);

        params.put("type", "D");
        params.put("deviceCommCode", simID);

        // Further parameters are added by ApiParamsHelper before the post.
        ApiParamsHelper.addInviterUserType(params);

        FinalHttp.fp.post(register, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                isRequest = false;
                dismissLoading();
                JSONObject json = null;
                try {
                    json = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                int code = json.optInt("code");
                // Only 2000000 counts as success; other codes, or a missing one (read as 0), show
                // the server's msg.
                if (code == 2000000) {

                    // Clearing codeTime means a later visit shows no countdown. The login flag set
                    // here is what lets LoginActivity close itself when this screen returns.
                    sp.setIntData("codeTime", 0);
                    sp.setStringData("pwd", pwd);
                    sp.setBooleanData("login", true);

                    // Logs in at once with the same phone and password, so the user does not sign
                    // in by hand.
                    sendRequest(2, phone, pwd, null);

                } else {
                    Toast.makeText(RegisterActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int errorNo, Throwable throwable) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(RegisterActivity.this, "网络有误", Toast.LENGTH_SHORT).show();

            }
        }, 0);
    }

    /**
     * Action 0 requests a code with GET, and action 2 logs in with POST; both share one callback
     * that switches on result.which.
     */
    private void sendRequest(int action, final String name, final String pwd, String code) {
        AjaxParams params = new AjaxParams();
        String url = "";

        // The loading view and isRequest are set for both actions and cleared in either callback.
        showLoading();
        isRequest = true;
        AjaxCallBack<HttpResult> ajaxCallBack = new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                // the login response carries the session tokens, so only the request type is logged
                LogUtil.d(TAG, "result->which=" + result.which);
                isRequest = false;
                dismissLoading();

                JSONObject json = null;
                try {
                    json = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                int code = json.optInt("code");
                if (code == 2000000) {
                    // A success with any which other than 0 or 2 changes nothing.
                    switch (result.which) {
                        case 0: //获取验证码
                            JSONObject content = json.optJSONObject("data");
                            // The phone is saved as userid and account at this point, so
                            // LoginActivity prefills it even if registration is never finished.
                            sp.setStringData("userid", name);
                            sp.setStringData("account", name);

                            // Restarts the countdown at 60; the first tick a second later shows
                            // 59. codeTime is saved so that reopening the screen resumes from the
                            // right value.
                            second = 60;
                            tvReSend.setText("重新发送(" + second + ")");
                            handler.sendEmptyMessageDelayed(0, 1000);
                            int currentTime = (int) (System.currentTimeMillis() / 1000);// 系统时间
                            sp.setIntData("codeTime", currentTime);
                            Toast.makeText(RegisterActivity.this, "验证码获取成功！", Toast.LENGTH_SHORT).show();
                            break;
                        case 2: //登录
                            JSONObject data = json.optJSONObject("data");
                            // Unlike LoginActivity, this step does not write userid, pwd, login or
                            // id. register() has already stored pwd and login, and userid was
                            // stored when the code was requested.
                            sp.setStringData("authorization", data.optString("authorization"));

                            sp.setStringData("account", name);
                            sp.setStringData("token", data.optString("token"));

                            // 个推认证，设备号和用户名绑定
                            AuthAPI.getInstance().sendRequest(RegisterActivity.this, sp.getStringData("clientid", ""), name);
                            Intent intenta = new Intent(RegisterActivity.this,
                                    NMainActivity.class);
                            startActivity(intenta);
                            RegisterActivity.this.overridePendingTransition(
                                    R.anim.push_left_in, R.anim.push_left_out);
                            finish();
                            break;
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable throwable) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(RegisterActivity.this, "网络有误", Toast.LENGTH_SHORT).show();

            }
        };

        // Only actions 0 and 2 send a request.
        switch (action) {
            case 0: //获取验证码
                params.put("phone", name);
                params.put("type", "regist");

                url = codeUrl;
                FinalHttp.fp.get(url, params, ajaxCallBack, action);
                break;
            case 2://登录
                params.put("account", name);
                params.put("password", pwd);
                params.put("type", "D");

                url = loginUrl;
                FinalHttp.fp.post(url, params, ajaxCallBack, action);

                break;
        }


    }

    @Override
    public void onClick(View view) {
        // The base handler runs first here, before the local cases.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_btn_code://获取验证码
                // Because && binds tighter than ||, this reads (countdown running) or (request
                // pending).
                if (second < 60 && second > 0 || isRequest) {
                    return;
                }

                String userid = etPhone.getText().toString().trim();
                if (StringUtil.isEmpty(userid)) {
                    Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PatternUtil.isPhone(userid)) {
                    Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendRequest(0, userid, null, null);
                break;
            case R.id.register_tv_rule: //阅读 用户条款协议
                if (tvRule.isSelected()) {
                    tvRule.setSelected(false);
                    tvRule.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_disagree, 0, 0, 0);
                } else {
                    tvRule.setSelected(true);
                    tvRule.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_agree, 0, 0, 0);
                }

                break;
            case R.id.login_btn_login: //注册
                if (isRequest) return;
                phone = etPhone.getText().toString().trim();
                // The password is trimmed before the checks. For example, " 12345 " becomes
                // "12345", and its length of 5 fails the six-character rule.
                pwd = etPwd.getText().toString().trim();
                codestr = etCode.getText().toString().trim();

                if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PatternUtil.isPhone(phone)) {
                    Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(codestr)) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (pwd.length() < 6) {
                    Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The agreement state is kept only in tvRule's selected flag, which the rule case
                // toggles.
                if (!tvRule.isSelected()) {
                    Toast.makeText(this, "你还没有同意注册协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                register();
                break;

            case R.id.login_phone_del: //删除 电话
                etPhone.setText("");
                break;
            case R.id.login_pwd_visible: //显示 密码
                // The selected flag tracks whether the password is shown as plain text or masked.
                if (!ivVisible.isSelected()) {
                    ivVisible.setSelected(true);
                    ivVisible.setImageResource(R.drawable.ic_visible);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ivVisible.setSelected(false);
                    ivVisible.setImageResource(R.drawable.ic_invisible);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            case R.id.register_tv_look: //查看 用户条款协议
                // Opens the agreement page in WebViewActivity, passing a title and a url extra.
                Intent web = new Intent(RegisterActivity.this, WebViewActivity.class);
                web.putExtra("title", "用户条款");
                String url = "http://www.delivery.example/agreement/driver-register-agreement.html";

                web.putExtra("url", url);
                startActivity(web);
                overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            if (second > 0) {
                second--;
                tvReSend.setText("重新发送(" + second + ")");
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                sp.setIntData("codeTime", 0);
                tvReSend.setText("获取验证码");
                handler.removeMessages(0);
            }
        } else {
            LogUtil.d(TAG, "smsHandler 执行了.....");
        }
        return false;
    }

    private SMSObserver smsObserver;

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the countdown from touching views after destruction; the
        // observer is unregistered so it stops getting SMS changes.
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }
}
