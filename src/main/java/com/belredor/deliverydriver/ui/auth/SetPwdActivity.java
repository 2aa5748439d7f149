/*
 * Collects a new password twice and posts it to either the registration endpoint or the
 * password-update endpoint, chosen by the "from" intent extra (0 registers, anything else
 * updates). initViews reads that extra and relabels the screen, onClick checks the two fields, and
 * sendRequest builds the request and handles the reply. The isRequest flag is set before the post
 * and cleared in both callbacks, so taps are ignored while a request is pending. A successful
 * registration saves the credentials to preferences and opens the main screen, and a successful
 * update returns RESULT_OK to the caller.
 */
package com.belredor.deliverydriver.ui.auth;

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
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.FileUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SetPwdActivity";
	/*************
	 * 注册
	 ***************/
	// 逻辑标志符，为true时，请求网路，默认false
	private boolean isRequest;
	/**
	 * Also passed to sendRequest as its which argument, so it selects both the endpoint and the
	 * parameter set.
	 */
	private int from;	// 0注册，1修改密码
	private String regUrl = Config.namesPace + "api/reg.php";
	private String forgetUrl = Config.namesPace + "api/updatepassword.php";
	/********** 控件  ************/
	private SPHelper sp;
	private Button btn;
	private EditText etPwd,etAgain;
	/**
	 * Only filled when from is not 0, so in register mode every slot stays null.
	 */
	private TextView[] tvStep = new TextView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setpwd_activity);
		sp = SPHelper.make(getApplicationContext());
		initViews();
	}
	/**
	 * 初始化
	 */
	private void initViews() {
		// When the extra is missing it defaults to 0, so the screen falls back to registration
		// mode.
		from = getIntent().getIntExtra("from", 0);
		btn = (Button) findViewById(R.id.setpwd_btn_send);
		if (from == 0) {
			btn.setText("注册");
			tvTitle.setText("注册");
		}else{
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
	
	private void sendRequest(int which,final String name,final String pwd){
		AjaxParams params = new AjaxParams();
		// Both modes send the account under "userid", and the switch below adds the fields for
		// each mode.
		params.put("userid", name);
		
		String url = null;
		switch (which) {
		case 0:
			url = regUrl;
			params.put("password", pwd);
			params.put("username", "");
			params.put("phone", "");
			params.put("pic", "");
			params.put("type", "0");
			params.put("keystr", "");
			break;
		case 1:
			url = forgetUrl;
			params.put("newpassword", pwd);
			break;
		default:
			break;
		}
		// 消息框
		showLoading("提交中,请稍候...");
		isRequest = true;
		// The trailing which argument comes back as result.which, and onSuccess uses it to tell a
		// registration reply from an update reply.
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->"+result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject jo;
				try {
					jo = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetPwdActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// A resultcode of 9 means success; any other code shows the server's "msg" text.
				int code = jo.optInt("resultcode");
				if (code == 9) {
					if (result.which == 0) {
						JSONObject object = jo.optJSONObject("result");
						//记住账号、密码
						sp.setStringData("phone", name);
						sp.setStringData("pwd", pwd);
						// userno comes from the nested "result" object, while phone and pwd store
						// the values this request sent.
						sp.setStringData("userno", object.optString("userno"));
						sp.setBooleanData("login", true);
						FileUtil fu = new FileUtil();
						fu.saveFile(fu.getRoot()+"/working/", "login_success.txt", "123".getBytes());
						//跳到首页
						Intent it = new Intent(SetPwdActivity.this, NMainActivity.class);
						startActivity(it);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Toast.makeText(SetPwdActivity.this, "修改密码成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK reports the completed change to the launching screen before
						// doFinish closes this one.
						setResult(RESULT_OK);
						doFinish();
					}
				}else {
					Toast.makeText(SetPwdActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			};
			
			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(SetPwdActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.setpwd_btn_send:
			// Ignores taps while a request is in flight.
			if (isRequest) return;
			// Both fields are trimmed, so leading and trailing spaces are dropped and a field of
			// only spaces counts as empty.
			String pwd = etPwd.getText().toString().trim();
			String again = etAgain.getText().toString().trim();
			if (StringUtil.isEmpty(pwd) || StringUtil.isEmpty(again)) {
				Toast.makeText(SetPwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(again)) {
				Toast.makeText(SetPwdActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			// The account id is read from preferences, not from this screen; if it is absent an
			// empty string is sent.
			sendRequest(from, sp.getStringData("userid", ""), pwd);
			break;

		default:
			break;
		}
	}

}
