/*
 * Runs the driver login screen. It checks the phone and password, posts them to the login action,
 * and on a success code saves the account, token and password in shared preferences before opening
 * the main screen. onCreate wires the views and fills in the phone from the saved "userid", and
 * onResume fills in the saved "pwd" while the "login" flag is set. The isRequest flag is set
 * before the post and cleared in both callbacks, so login taps do nothing while a request is
 * pending. Coming back from registration closes this screen if registration left the "login" flag
 * true.
 */
package com.belredor.deliverydriver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Built per instance from the shared namespace prefix plus the action name.
	 */
	private String loginUrl = Config.namesPace+"login.action";
	private EditText etPhone;
	private EditText etPwd;
	
	private SPHelper sp;
	private ImageView phoneDel;
	private ImageView pwdDel;
	
	/**
	 * Stays true from the post until the success or failure callback runs, and onClick ignores the
	 * login button while it is set.
	 */
	private boolean isRequest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.login_activity);
		sp=SPHelper.make(getApplicationContext());
		tvTitle.setText("登录");
		etPhone=(EditText) findViewById(R.id.login_et_phone);
		etPwd=(EditText) findViewById(R.id.login_et_pwd);
		phoneDel  = (ImageView) findViewById(R.id.login_phone_del);
		pwdDel  = (ImageView) findViewById(R.id.login_pwd_del);

		phoneDel.setOnClickListener(this);
		pwdDel.setOnClickListener(this);

		findViewById(R.id.login_btn_login).setOnClickListener(this);
		findViewById(R.id.login_tv_register).setOnClickListener(this);
		findViewById(R.id.login_tv_forget).setOnClickListener(this);
		// INVISIBLE rather than GONE, so the back arrow keeps its space in the title bar.
		ivBack.setVisibility(View.INVISIBLE);
		
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString();
				// The clear icon shows only while the phone field has text, and an empty field
				// hides it.
				if (!"".equals(ss)) {
					phoneDel.setVisibility(View.VISIBLE);
				} else {
					phoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		
		String phone=sp.getStringData("userid", "");
		// The watcher is added before this setText, so a saved phone also makes the clear icon
		// visible.
		etPhone.setText(phone);

	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		// With no saved flag the default is true, so the saved password is filled in, or an empty
		// string when there is none.
		if (sp.getBooleanData("login", true)) {
			String pwd = sp.getStringData("pwd", "");
			etPwd.setText(pwd);
		} else {
			etPwd.setText("");
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
	/**
	 * which selects the request and is passed to post, so the callback reads it back as t.which.
	 * Only 0 (login) is built here.
	 */
	private void sendRequest(final int which,final String name,final String pwd) {

		AjaxParams params=new AjaxParams();

		String url = "";

		switch (which) {
		case 0:
			// The spinner is shown only for login, and dismissLoading runs in both callbacks.
			showLoading();

			params.put("phone", name);
			params.put("password", pwd);
			params.put("type", "D");
			url = loginUrl;
			break;
		

		}

		// Set before posting so taps on the login button are ignored until a callback clears it.
		isRequest = true;

		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {

				isRequest = false;
				dismissLoading();
				
				JSONObject obj;
				try {
					// A body that is not valid JSON is shown as a network error and returns
					// without touching preferences.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the exact code 2000000 counts as success. Any other code, or a missing one
				// (optInt gives 0), shows the server's msg text.
				if (obj.optInt("code") == 2000000) {

					switch (t.which) {
					case 0:
						JSONObject login = obj.optJSONObject("data");
						
						sp.setStringData("account",name);
						sp.setStringData("token", login.optString("token"));
						// The phone is stored as both "account" and "userid". "userid" is what
						// onCreate fills in next time, and "pwd" with "login" true is what
						// onResume fills in.
						sp.setStringData("userid", name);
						sp.setStringData("pwd", pwd);
						sp.setBooleanData("login", true);
						
						Intent in = new Intent(LoginActivity.this,MainActivity.class);
						startActivity(in);
						// finish takes login off the back stack, and the transition override that
						// follows animates the switch to the main screen.
						finish();
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						
						break;

					}

				} else {
					Toast.makeText(LoginActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT)
							.show();
				}

			}

			// Failure clears the flag and spinner just like success, so the login button works
			// again.
			@Override
			public void onFailure(int which, Throwable throwable) {

				isRequest = false;
				dismissLoading();

				Toast.makeText(LoginActivity.this, "网络有误", Toast.LENGTH_SHORT).show();

			}
		}, which);

	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_phone_del:
			etPhone.setText("");
			break;
		case R.id.login_pwd_del:
			etPwd.setText("");
			break;
		case R.id.login_btn_login:
			//登录
			if (!isRequest) {
				
				// The phone is trimmed but the password is not, so any spaces in a password are
				// sent as typed.
				String phone = etPhone.getText().toString().trim();
				String pwd = etPwd.getText().toString();

				// Checks run in order: empty phone, phone pattern, empty password. The first
				// failure shows a toast and returns, which also skips super.onClick.
				if ("".equals(phone)) {
					Toast.makeText(LoginActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!PatternUtil.isPhone(phone)){
					Toast.makeText(LoginActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(pwd)) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// 登录
				sendRequest(0, phone, pwd);
			} else {
				return;
			}
			break;
		case R.id.login_tv_register:
			// 注册
			Intent reg = new Intent(this, RegisterActivity.class);
			// Started for a result so that onActivityResult runs when registration comes back.
			startActivityForResult(reg, 0);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.login_tv_forget:

			String num = etPhone.getText().toString().trim();
			Intent forget = new Intent(this, CodeActivity.class);
			// from=1 and the current trimmed phone, which may be empty, go to the code screen.
			forget.putExtra("from", 1);
			forget.putExtra("phone", num);
			startActivity(forget);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
		// Reached by every case except the early returns in the login branch.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		// Registration sets "login" true before its own chained login, so finding it true here
		// closes this screen. The default false keeps it open, and the request and result codes
		// are not checked.
		if (sp.getBooleanData("login", false)) {
			finish();
		}

		super.onActivityResult(arg0, arg1, arg2);
	}

}
