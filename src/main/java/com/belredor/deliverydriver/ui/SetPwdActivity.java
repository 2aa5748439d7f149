/*
 * Lets the user set a password in one of two modes, chosen by the "from" intent extra: 0 registers
 * a new account and 1 changes the password. onCreate labels the screen for the mode. onClick
 * checks that both fields are non-empty and equal, and sendRequest posts to the matching endpoint
 * with the stored user id. On success, registration stores the credentials and opens MainActivity,
 * while a password change returns RESULT_OK to the caller.
 */
package com.belredor.deliverydriver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.FileUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

	// 注册
	private String regUrl = Config.namesPace + "api/reg.php";
	// 忘记密码
	private String forgetUrl = Config.namesPace + "api/updatepassword.php";

	/**
	 * Preference store that supplies the user id sent with each request and receives the login
	 * data after registration.
	 */
	private SPHelper sp;
	private EditText etPwd;
	private EditText etAgain;

	private Button btn;
	/**
	 * True from the moment a request is sent until either callback runs; onClick ignores the
	 * button while it is set, so a second tap cannot send a duplicate request.
	 */
	private boolean isRequest;
	// 0注册 1忘记密码
	private int from;

	/**
	 * The step labels are looked up only in password-change mode; in register mode all three
	 * entries stay null.
	 */
	private TextView[] tvStep = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setpwd_activity);
		sp = SPHelper.make(this.getApplicationContext());
		Intent in = getIntent();
		// A missing extra defaults to 0, so the screen falls back to registration.
		from = in.getIntExtra("from", 0);
		btn = (Button) findViewById(R.id.setpwd_btn_send);
		if (from == 0) {
			btn.setText("注册");
			tvTitle.setText("注册");
		} else {
			btn.setText("确定");
			tvTitle.setText("修改密码");
			tvStep[0] = (TextView) findViewById(R.id.setpwd_tv_step1);
			tvStep[1] = (TextView) findViewById(R.id.setpwd_tv_step2);
			tvStep[2] = (TextView) findViewById(R.id.setpwd_tv_step3);
			tvStep[0].setText("1输入验证码    >");
			tvStep[1].setText("2设置密码   >");
			tvStep[2].setText("");
		}
		etPwd = (EditText) findViewById(R.id.setpwd_et_pwd);
		etAgain = (EditText) findViewById(R.id.setpwd_et_again);
		btn.setOnClickListener(this);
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
	 * Builds the form for the mode given by which. Mode 0 sends the password with empty profile
	 * fields and type 0 to the registration URL, and mode 1 sends it as newpassword to the
	 * password-change URL. which is also passed as the last argument of post, and the success
	 * handler branches on result.which.
	 */
	private void sendRequest(final int which, final String name, final String pwd) {
		AjaxParams params = new AjaxParams();
		String url = null;
		params.put("userid", name);
		switch (which) {
		case 0:
			params.put("password", pwd);
			params.put("username", "");
			params.put("phone", "");
			params.put("pic", "");
			params.put("type", "0");
			params.put("keystr", "");
			url = regUrl;
			break;
		case 1:
			params.put("newpassword", pwd);
			url = forgetUrl;
			break;
		default:
			break;
		}
		// The loading dialog and the busy flag are set before posting, and both callbacks clear
		// them again.
		showLoading();
		isRequest = true;
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {

			@Override
			public void onSuccess(HttpResult result) {
				System.out.println("result->" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj;
				try {
					obj = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetPwdActivity.this, "网络有误",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A resultcode of 9 marks success here; any other code shows the server's msg text
				// and leaves the screen open.
				if (obj.optInt("resultcode") == 9) {
					// Registration branch: the stored user id is saved as phone, together with the
					// password and the returned userno, and login is set to true.
					if (result.which == 0) {
						JSONObject ob = obj.optJSONObject("result");
						sp.setStringData("phone", name);
						sp.setStringData("pwd", pwd);
						sp.setStringData("userno", ob.optString("userno"));
						sp.setBooleanData("login", true);

						// Writes a fixed marker file into the working folder under the storage
						// root.
						FileUtil fu = new FileUtil();
						fu.saveFile(fu.getRoot() + "/working/",
								"login_success.txt", "123".getBytes());
						Intent in = new Intent(SetPwdActivity.this,
								MainActivity.class);
						startActivity(in);
						// finish removes this screen, so Back from MainActivity does not return
						// here.
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(SetPwdActivity.this, "修改密码成功",
								Toast.LENGTH_SHORT).show();
						// RESULT_OK tells the calling screen that the password change went
						// through.
						setResult(RESULT_OK);
						doFinish();
					}
				} else {
					Toast.makeText(SetPwdActivity.this, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(SetPwdActivity.this, "网络有误", Toast.LENGTH_SHORT)
						.show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setpwd_btn_send:
			if (!isRequest) {
				String pwd = etPwd.getText().toString().trim();
				String again = etAgain.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces counts as empty, and "abc
				// " matches "abc".
				if (!"".equals(pwd) && !"".equals(again)) {
					if (!pwd.equals(again)) {
						Toast.makeText(this, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The mode read in onCreate picks the endpoint; the user id comes from
				// preferences, not from the form.
				sendRequest(from, sp.getStringData("userid", ""), pwd);
			}
			break;
		default:
			break;
		}
	}
}
