/*
 * Registers a driver through three chained requests: get an SMS code, register with phone,
 * password and that code, then log in with the same credentials and open the main screen. A
 * 60-second resend countdown runs on messages to the activity's own Handler. Its start time, in
 * epoch seconds, is saved as "codeTime" so reopening the screen resumes what is left. The code
 * returned by the server is kept in a field and in preferences, and the register button compares
 * the typed code with it before sending. An SMS content observer is registered in onCreate, and
 * onDestroy removes it along with any pending countdown messages.
 */
package com.belredor.deliverydriver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SMSObserver;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements Handler.Callback {
	private String codeUrl = Config.namesPace + "getSmsCode.action";
	private String regUrl = Config.namesPace + "register.action";
	private String loginUrl = Config.namesPace + "login.action";

	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private ImageView phoneDel;
	private ImageView ivVisible;

	/**
	 * Seconds left on the resend countdown. A value of 60 or more, or 0 and below, lets a new code
	 * be requested.
	 */
	private int second;// 发送验证码时间
	/**
	 * The last code returned by the code request, reloaded from preferences in onCreate.
	 */
	private String code;// 验证码

	private boolean isRequest;

	private SPHelper sp;

	private Handler handler;
	private TextView tvReSend;
	private TextView tvRule;
	private TextView tvSend;

	private SMSObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.register_activity);
		sp = SPHelper.make(getApplicationContext());
		handler = new Handler(this);

		tvTitle.setText("注册");

		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etCode = (EditText) findViewById(R.id.login_et_code);
		etPwd = (EditText) findViewById(R.id.login_et_pwd);

		tvReSend = (TextView) findViewById(R.id.login_btn_code);
		tvRule = (TextView) findViewById(R.id.register_tv_rule);
		tvSend = (TextView) findViewById(R.id.login_btn_login);

		tvSend.setOnClickListener(this);
		tvReSend.setOnClickListener(this);// 重新发送
		tvRule.setOnClickListener(this);

		phoneDel = (ImageView) findViewById(R.id.login_phone_del);
		ivVisible = (ImageView) findViewById(R.id.login_pwd_visible);

		phoneDel.setOnClickListener(this);
		ivVisible.setOnClickListener(this);
		findViewById(R.id.register_tv_look).setOnClickListener(this);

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
				if (!"".equals(ss)) {
					phoneDel.setVisibility(View.VISIBLE);
				} else {
					phoneDel.setVisibility(View.INVISIBLE);
				}
			}
		});

		int codeTime = sp.getIntData("codeTime", 0);
		// Example: codeTime 1000 and now 1025 give second = 60 - 25 = 35, so the label shows 35
		// and the countdown resumes.
		second = 60 - ((int) (System.currentTimeMillis() / 1000) - codeTime);
		code = sp.getStringData("code", "");

		// codeTime 0 means no countdown. second > 59 covers a saved time that is not in the past,
		// and <= 0 covers one that has run out.
		if (codeTime == 0 || second > 59 || second <= 0) {
			tvReSend.setText("获取验证码");
		} else {
			tvReSend.setText("重新发送(" + second + ")");

			// Starts the one-second tick chain that handleMessage keeps going.
			handler.sendEmptyMessageDelayed(0, 1000);
		}

		// The observer gets the handler and the code field. It is registered on the SMS provider
		// URI with descendants included, so changes under any sub-path also notify it.
		smsObserver = new SMSObserver(this, handler, etCode);
		this.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * which is 0 for the code request (pwd is null), 1 for register and 2 for login. It goes
	 * through post, and the callback switches on t.which. The spinner and isRequest are set for
	 * every case.
	 */
	private void sendRequest(final int which, final String name,
			final String pwd) {

		AjaxParams params = new AjaxParams();

		String url = "";

		showLoading();

		isRequest = true;

		switch (which) {
		case 0:
			params.put("phone", name);
			params.put("type", "regist");

			url = codeUrl;

			break;

		case 1:

			params.put("phone", name);
			params.put("password", pwd);
			params.put("vcode", code);
			params.put("type", "D");

			url = regUrl;

			break;

		case 2:

			params.put("phone", name);
			params.put("password", pwd);
			params.put("type", "D");

			url = loginUrl;

			break;
		}

		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult t) {

				isRequest = false;
				dismissLoading();

				JSONObject obj;
				try {
					// Invalid JSON shows a data-error toast and stops the chain.
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "数据有误", Toast.LENGTH_SHORT).show();
					return;
				}

				if (obj.optInt("code") == 2000000) {

					switch (t.which) {
					case 0:
						// 获取验证码
						JSONObject ob = obj.optJSONObject("data");
						
						// Saved in preferences as well, so onCreate can restore it and a code
						// fetched before recreation still validates.
						code = ob.optString("vcode");
						
						sp.setStringData("userid", name);
						sp.setStringData("code", code);
						sp.setStringData("account",name);

						// Restarts the countdown at 60 and records the start in seconds so
						// onCreate can resume it.
						second = 60;
						tvReSend.setText("重新发送(" + second + ")");
						handler.sendEmptyMessageDelayed(0, 1000);// 倒计时
						sp.setIntData("codeTime", (int) (System
								.currentTimeMillis() / 1000));

						Toast.makeText(RegisterActivity.this, "验证码获取成功！", Toast.LENGTH_SHORT)
								.show();

						break;

					case 1:// 注册

						// Clears the countdown and saves the password and login flag before the
						// chained login. LoginActivity.onActivityResult reads that flag to close
						// itself.
						sp.setIntData("codeTime", 0);
						sp.setStringData("pwd", pwd);
						
						sp.setBooleanData("login", true);
						
						// Chained login. isRequest, cleared at the top of this callback, is set
						// true again by this call.
						sendRequest(2, name, pwd);

						break;
					case 2:

						JSONObject login = obj.optJSONObject("data");
						sp.setStringData("account",name);
						sp.setStringData("token", login.optString("token"));

						Intent in = new Intent(RegisterActivity.this,
								MainActivity.class);

						// The main screen gets from=1 and reg=1 as extras.
						in.putExtra("from", 1);
						in.putExtra("reg", 1);

						startActivity(in);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);

						finish();

						break;
					}

				} else {

					// 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(RegisterActivity.this, obj.optString("msg"),
							0).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(RegisterActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);

	}


	@Override
	public void onClick(View v) {
		// super.onClick runs before the switch here, so the early returns below do not skip it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_phone_del:
			etPhone.setText("");
			break;
		case R.id.login_btn_code:
			// Only when no countdown is running and no request is pending.
			if ((second >= 60 || second <= 0) && !isRequest) {

				String input = etPhone.getText().toString().trim();

				if ("".equals(input)) {
					Toast.makeText(this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!PatternUtil.isPhone(input)) {
					Toast.makeText(RegisterActivity.this, "电话号码不正确", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				sendRequest(0, input, null);
			}

			break;
		case R.id.login_pwd_visible:
			// The icon's selected state doubles as the visibility toggle.
			// HideReturnsTransformationMethod shows the password as plain text.
			if (ivVisible.isSelected()) {
				ivVisible.setSelected(false);
				ivVisible.setImageResource(R.drawable.ic_invisible);
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				ivVisible.setSelected(true);
				ivVisible.setImageResource(R.drawable.ic_visible);
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.login_btn_login:
			if (!isRequest) {

				String phone = etPhone.getText().toString().trim();

				if ("".equals(phone)) {
					Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}

				if (!PatternUtil.isPhone(phone)) {
					Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
					return;
				}

				String codestr = etCode.getText().toString().trim();

				if ("".equals(codestr)) {
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The typed code must equal the stored server code exactly. With no stored code
				// (empty), any non-empty input fails.
				if (!codestr.equals(code)) {

					Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				// Here the password is trimmed before checking, so " abc12 " becomes "abc12", 5
				// characters, and fails the 6-character minimum.
				String pwd = etPwd.getText().toString().trim();

				if ("".equals(pwd)) {

					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

					return;
				}

				if (pwd.length() < 6) {
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					return;
				}

				// Agreement is tvRule's selected state, which the register_tv_rule case toggles.
				if (!tvRule.isSelected()) {

					Toast.makeText(this, "你还没有同意注册协议", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 注册
				sendRequest(1, phone, pwd);

			}

			break;
		case R.id.register_tv_rule:

			// Flips the selected state and swaps the left drawable to match.
			if (tvRule.isSelected()) {
				tvRule.setSelected(false);

				tvRule.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_disagree, 0, 0, 0);
			} else {
				tvRule.setSelected(true);
				tvRule.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_agree, 0, 0, 0);
			}

			break;
		case R.id.register_tv_look:// 查看

			// Opens a bundled asset page in the web view with a terms title.
			String url = "file:///android_asset/wl-tfs.html";
			Intent in = new Intent(this, WebViewActivity.class);

			in.putExtra("title", "用户条款");
			in.putExtra("url", url);
			startActivity(in);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			break;
		}
	}

	/**
	 * Each what-0 message counts down by one and queues the next one a second later. Example:
	 * second 1 becomes 0 and queues another message, which then takes the else branch, clears
	 * codeTime, resets the label and removes pending ticks. Other messages are only logged, and
	 * returning false leaves them unclaimed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 0) {// 重新发送
			if (second > 0) {

				--second;
				tvReSend.setText("重新发送(" + second + ")");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				sp.setIntData("codeTime", 0);
				tvReSend.setText("获取验证码");
				handler.removeMessages(0);
			}
		} else {
			System.out.println("smsHandler 执行了.....");
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Removes pending ticks so none touch the views after destroy, then unregisters the SMS
		// observer.
		if (handler != null)
			handler.removeMessages(0);
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
}
