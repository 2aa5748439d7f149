/*
 * Shows the driver sign-in screen, checks the phone number and password on the device, and posts
 * them to the login endpoint. On a success code it stores the returned authorization and token,
 * plus the account details, in shared preferences. It then binds the push client id to the account
 * through AuthAPI and opens the main screen. The isRequest flag is set before each post and
 * cleared in both callbacks, so taps on the login button are ignored while a request is in flight.
 * When the register screen returns, the stored "login" flag is read to decide whether this screen
 * should close too.
 */
package com.belredor.deliverydriver.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.CodeActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * The same login endpoint is used by RegisterActivity for its automatic login after
     * registration.
     */
    private String loginUrl = Config.UrlLoginNew;

    private EditText etPhone, etPwd;

    private ImageView phoneDel, pwdDel;

    /**
     * Preference store shared by every read and write here; it is created in onCreate before
     * initViews, because initViews reads "userid" from it.
     */
    private SPHelper sp;
    /**
     * True from the moment a post is issued until onSuccess or onFailure runs; onClick returns
     * early on the login button while it is set.
     */
    private boolean isRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tvTitle and ivBack, used in initViews, are not declared here, so they are fields
        // inherited from BaseActivity.
        addContentView(R.layout.login_activity);
        // Must run before initViews, which prefills the phone field from the preferences.
        sp = SPHelper.make(getApplicationContext());
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tvTitle.setText("登录");

        etPhone = (EditText) findViewById(R.id.login_et_phone);
        etPhone.addTextChangedListener(textWatcher);
        etPwd = (EditText) findViewById(R.id.login_et_pwd);

        phoneDel = (ImageView) findViewById(R.id.login_phone_del);
        pwdDel = (ImageView) findViewById(R.id.login_pwd_del);

        phoneDel.setOnClickListener(this);
        pwdDel.setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_tv_register).setOnClickListener(this);
        findViewById(R.id.login_tv_forget).setOnClickListener(this);

        // The title bar's back arrow is hidden, so leaving this screen goes through onKeyDown.
        ivBack.setVisibility(View.INVISIBLE);

        // Prefills the phone saved under "userid" by a past login, or by RegisterActivity when a
        // code was requested; the empty default leaves the field blank on first use.
        String user = sp.getStringData("userid", "");
        etPhone.setText(user);
        // Setting the text also fires textWatcher, so the delete icon already matches the
        // prefilled value; the cursor is then moved to the end.
        etPhone.setSelection(etPhone.getText().length());
    }

    /**
     * Attached to the phone field only; it keeps phoneDel visible exactly while that field has
     * text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing "1" shows the icon, and clearing back to "" hides it while
            // keeping its layout space.
            if (!"".equals(s.toString())) {
                phoneDel.setVisibility(View.VISIBLE);
            } else {
                phoneDel.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Only action 0 builds parameters and a URL. The action is also passed as the last argument of
     * the post, and onSuccess runs the login steps only when result.which is 0.
     */
    private void sendRequest(int action, final String name, final String pwd) {
        AjaxParams params = new AjaxParams();
        String url = "";
        if (action == 0) {
            showLoading("登录中...");
            params.put("account", name);
            params.put("password", pwd);
            params.put("type", "D");
            url = loginUrl;
        }

        // Set before the post so a second tap during the request is dropped by the guard in
        // onClick.
        isRequest = true;
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                // the response carries the session tokens, so only the request type is logged
                LogUtil.d(TAG, "result->which=" + result.which);
                // Cleared first so that every outcome, including bad JSON or an error code, lets
                // the user try again.
                isRequest = false;
                dismissLoading();
                JSONObject json = null;
                // If the body is not valid JSON, a network error toast is shown and nothing is
                // stored.
                try {
                    json = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                int code = json.optInt("code");
                // Only 2000000 counts as success; any other code shows the server's msg. A missing
                // code reads as 0, which also takes the toast branch.
                if (code == 2000000) {
                    if (result.which == 0) {
                        JSONObject data = json.optJSONObject("data");
                        // The session values come from the nested data object, while the phone is
                        // saved as both account and userid; userid is what prefills the field next
                        // time.
                        sp.setStringData("authorization", data.optString("authorization"));

                        sp.setStringData("account", name);
                        sp.setStringData("token", data.optString("token"));
                        sp.setStringData("userid", name);
                        sp.setStringData("pwd", pwd);
                        sp.setBooleanData("login", true);
                        // The id is read from the top level of the response, not from data.
                        sp.setStringData("id", json.optString("id"));

                        LogUtil.d(TAG, "LoginActivity：个推认证，设备号和用户名绑定");
                        // 个推认证，设备号和用户名绑定
                        AuthAPI.getInstance().sendRequest(LoginActivity.this, sp.getStringData("clientid", ""), name);
                        Intent intenta = new Intent(LoginActivity.this,
                                NMainActivity.class);

                        startActivity(intenta);
                        // Finishing means back from the main screen does not return here.
                        finish();
                        LoginActivity.this.overridePendingTransition(
                                R.anim.push_left_in, R.anim.push_left_out);
                    }
                } else {
                    Toast.makeText(LoginActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable throwable) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(LoginActivity.this, "网络有误", Toast.LENGTH_SHORT).show();

            }
        }, action);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_phone_del:
                etPhone.setText("");
                break;
            case R.id.login_pwd_del:
                etPwd.setText("");
                break;
            case R.id.login_btn_login:
                // Ignores taps while a login request is still running.
                if (isRequest) return;

                String phone = etPhone.getText().toString().trim();
                // The password is not trimmed, unlike the phone, so leading or trailing spaces are
                // sent as typed.
                String pwd = etPwd.getText().toString();
                if (StringUtil.isEmpty(phone)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!PatternUtil.isPhone(phone)) {
                    Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtil.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendRequest(0, phone, pwd);

                break;
            case R.id.login_tv_register: //注册
                Intent intentRegister = new Intent(LoginActivity.this, RegisterActivity.class);
                // Started for a result so that onActivityResult runs when the register screen
                // closes.
                startActivityForResult(intentRegister, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.login_tv_forget: //忘记密码
                String forgetPhone = etPhone.getText().toString().trim();
                // The phone is passed as typed, trimmed but not validated and possibly empty, with
                // from set to 1.
                Intent intent3 = new Intent(LoginActivity.this, CodeActivity.class);
                intent3.putExtra("from", 1);
                intent3.putExtra("phone", forgetPhone);
                startActivity(intent3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            default:
                break;
        }
        // Runs after the local cases; the early returns in the login case skip it.
        super.onClick(view);
    }

    /**
     * 监听返回后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on any return from RegisterActivity, whatever the result code; RegisterActivity
        // sets "login" to true after a successful registration, so this screen then closes as
        // well.
        if (sp.getBooleanData("login", false)) {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 监听到返回按钮点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With loginState 1 the app goes to the home screen and this activity stays in the
            // stack; otherwise it finishes. The back key is consumed either way.
            int logState = getIntent().getIntExtra("loginState", 0);
            if (logState == 1) {
                // 返回桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
