/*
 * Screen for resetting a password by SMS code. The phone number arrives as an intent extra; a code
 * request starts a 60-second resend countdown, and the code plus the new password are then posted
 * to the update endpoint. The countdown is shared through the second field, a Handler that ticks
 * once a second through handleMessage, and a codeTime timestamp in SPHelper, so reopening the
 * screen resumes it. An SMS content observer is registered with the code field, and onDestroy
 * unregisters it and cancels pending ticks.
 */
package com.belredor.deliverydriver.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.belredor.deliverydriver.model.ExitEvent;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SMSObserver;
import com.belredor.deliverydriver.utils.SPHelper;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeActivity extends BaseActivity implements Handler.Callback{
	
	private static final String TAG = "CodeActivity";
	
	private EditText etPhone;
	private EditText etCode;
	private EditText etPwd;
	private TextView tvReSend;
	private Button tvSend;
	private Handler handler;
	/**
	 * Seconds left in the resend countdown; while it is between 1 and 59 it blocks new code
	 * requests in onClick, and at 0 or below handleMessage ends the countdown.
	 */
	private int second;
	private String codeUrl = Config.namesPaceNew +"/v301/user/getSmsCode";
	private String setUrl = Config.namesPaceNew +"/v301/user/updatepassword";
	private SPHelper sp;
	/**
	 * Set when a request starts and cleared in both the success and failure callbacks, including
	 * the JSON parse failure path, so taps on either button are ignored in the meantime.
	 */
	private boolean isRequest;
	private ImageView phoneDel;
	private ImageView ivVisible;
	private SMSObserver smsObserver;
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear icon only while the phone field has text; INVISIBLE rather than GONE
			// keeps its layout space.
			if(!"".equals(s.toString())) {
				phoneDel.setVisibility(View.VISIBLE);
			} else {
				phoneDel.setVisibility(View.INVISIBLE);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.code_activity);
		sp = SPHelper.make(getApplicationContext());
		initViews();
	}

	private void initViews() {
		// The handler uses this activity as its Callback, so delayed messages with what 0 drive
		// the countdown in handleMessage.
		handler = new Handler(this);
		tvTitle.setText("修改密码");
		// The from extra picks the flow: 1 changes the title, and 2 makes a successful update log
		// in and makes the back button open the login page.
		if (getIntent().getIntExtra("from", 0) == 1) 
			tvTitle.setText("找回密码");
		etPhone = (EditText) findViewById(R.id.login_et_phone);
		etPhone.addTextChangedListener(textWatcher);
		etCode = (EditText) findViewById(R.id.login_et_code);
		etPwd = (EditText) findViewById(R.id.login_et_pwd);
		tvReSend = (TextView)findViewById(R.id.login_btn_code);
		tvSend = (Button)findViewById(R.id.login_btn_login);
		tvSend.setOnClickListener(this);
		tvReSend.setOnClickListener(this);
		phoneDel = (ImageView) findViewById(R.id.login_phone_del);
		ivVisible = (ImageView) findViewById(R.id.login_pwd_visible);
		phoneDel.setOnClickListener(this);
		ivVisible.setOnClickListener(this);
		// getSms must run after the views and handler are set, since it writes to etPhone and
		// tvReSend and may post the first tick.
		getSms();
	}

	private void getSms() {
		String phone = getIntent().getStringExtra("phone");
		etPhone.setText(phone);
		// codeTime holds the epoch second of the last successful code request, and 0 when there is
		// none or it was cleared.
		int time = sp.getIntData("codeTime", 0);
		long curTime = System.currentTimeMillis() / 1000;
		// Example: a code sent 20 seconds ago gives 60 - 20 = 40, so the label shows (40) and
		// ticking resumes; with codeTime 0 the difference is large and negative, so the plain
		// label is shown instead.
		second = 60 - (int)(curTime - time);
        if (time != 0 && second <= 59 && second>0 ) {
			tvReSend.setText("重新发送"+"(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
        } else {
        	tvReSend.setText("获取验证码");
        }
		// 注册短信变化监听
		smsObserver = new SMSObserver(this, handler, etCode);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}
	
	/**
	 * Posts account, new password and code to setUrl. On result code 2000000 it clears the
	 * countdown timestamp and stores the credentials, then either logs in through AuthAPI when
	 * from is 2 or closes the screen; any other code shows the server's msg.
	 */
	private void updatepassword(String account,String password,String vcode){
		AjaxParams params = new AjaxParams();
		showLoading();
		isRequest = true;
		params.put("account", account); 
		params.put("password", password); 
		params.put("vcode", vcode);
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		  FinalHttp.fp.post(setUrl,params, new AjaxCallBack<HttpResult>(){
			   
			  @Override
			   public void onSuccess(HttpResult entry) {
				   LogUtil.d(TAG, "result->" + entry.baseJson);
				   isRequest = false;
				   dismissLoading();
				   JSONObject object = null;
					// A body that is not valid JSON is reported with the same toast as a network
					// failure.
					try {
						object = new JSONObject(entry.baseJson);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
						return;
					}
				   int code = object.optInt("code");
					if (code == 2000000) {
						// Clearing codeTime keeps a later visit from resuming the old countdown.
						sp.setIntData("codeTime", 0);
						sp.setStringData("userid", account);
						sp.setStringData("pwd",password);
						sp.setStringData("account", account);
						Log.i("devlog", spHelper.getStringData("clientid", ""));
						if(getIntent().getIntExtra("from", 0) == 2)
						{
							AuthAPI.getInstance().login(CodeActivity.this, spHelper.getStringData("clientid", ""), spHelper.getStringData("userid", ""),3);
						}else{
							doFinish();
						}
						
					} else {
						Toast.makeText(CodeActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
			   }
			  @Override
			  public void onFailure(int errorNo, Throwable t) {
			   isRequest = false;
			   dismissLoading();
			   Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			  }
		  }, 0);
	}
	
	/**
	 * Sends a GET whose parameters and URL depend on what: 0 requests an SMS code for account with
	 * type setpwd, and 1 sends the same fields as updatepassword. what is also the last argument
	 * to get, and the success callback branches on entry.which with the same two cases.
	 */
	private void sendRequest(int what,String account,String password,String vcode,String type){
		AjaxParams params = new AjaxParams();
		String uriAPI = "";
		showLoading();
		isRequest = true;
		
		switch (what) {
		case 0:
			params.put("phone", account);
			params.put("type", "setpwd");
			uriAPI = codeUrl;
			break;
		case 1:
			params.put("account", account); 
			params.put("password", password); 
			params.put("vcode", vcode); 
			uriAPI = setUrl;
			break;
		default:
			break;
		}
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		  FinalHttp.fp.get(uriAPI, params, new AjaxCallBack<HttpResult>(){
			   
			  @Override
			   public void onSuccess(HttpResult entry) {
				   LogUtil.d(TAG, "result->" + entry.baseJson);
				   isRequest = false;
				   dismissLoading();
				   JSONObject object = null;
					try {
						object = new JSONObject(entry.baseJson);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
						return;
					}
				   int code = object.optInt("code");
					if (code == 2000000) {
						switch (entry.which) {
						case 0:
							object.optJSONObject("data");
							sp.setStringData("userid", account);
							// A successful code request restarts the countdown at 60 and saves the
							// current epoch second, which getSms reads on a later visit to resume
							// it.
							second = 60;
							tvReSend.setText("重新发送"+"(" + second + ")");
							handler.sendEmptyMessageDelayed(0, 1000);
							sp.setIntData("codeTime", (int) (System.currentTimeMillis() / 1000));
							Toast.makeText(CodeActivity.this, "验证码获取成功！", Toast.LENGTH_SHORT).show();
							break;
						case 1:
							
							sp.setIntData("codeTime", 0);
							sp.setStringData("userid", account);
							sp.setStringData("pwd",password);
							doFinish();
							break;
						default:
							break;
						}
					} else {
						Toast.makeText(CodeActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
					}
			   }
			  @Override
			  public void onFailure(int errorNo, Throwable t) {
			   isRequest = false;
			   dismissLoading();
			   Toast.makeText(CodeActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			  }
		  }, what);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back arrow: in the from 2 flow it posts an ExitEvent and opens the login web page;
		// doFinish runs in both cases.
		case R.id.title_view_iv_left:
			if (getIntent().getIntExtra("from", 0) == 2){
				EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
				WebViewActivity.actionActivity(CodeActivity.this, "登录", AuthAPI.getInstance().getLoginUrl(this),false);
			}
			doFinish();
			break;
		case R.id.login_btn_code:
			// Ignored while a countdown runs; once it ends, second is 0, so requests are allowed
			// again.
			if (second<60 && second>0) {
	        	return;
	        }
	        if (isRequest) {
				 //当已经在请求时，点击无效
				 return;
			}
	        // The phone is trimmed, checked for empty, then checked for format with PatternUtil
	        // before the request is sent.
	        String phoneText = etPhone.getText().toString().trim();
	        if ("".equals(phoneText)) {
				Toast.makeText(CodeActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
	        if (!PatternUtil.isPhone(phoneText)) {
				Toast.makeText(CodeActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
	        sendRequest(0,phoneText,null,null,null);
			break;
		case R.id.login_btn_login:
			if (isRequest) {
				 //当已经在请求时，点击无效
				 return;
			}
			// Checks run in the order phone, phone format, code, password; the first failure shows
			// a toast and stops.
			String phone = etPhone.getText().toString().trim();
			if ("".equals(phone)) {
				Toast.makeText(CodeActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PatternUtil.isPhone(phone)) {
				Toast.makeText(CodeActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			String code = etCode.getText().toString().trim();
			if ("".equals(code)) {
				Toast.makeText(CodeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = etPwd.getText().toString().trim();
			if ("".equals(pwd)) {
				Toast.makeText(CodeActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Length is measured after trimming, so "ab cd " counts as 5 and is rejected.
			if(pwd.length() < 6) {
				Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
				return;
			}
			updatepassword(phone,pwd,code);
			break;
		case R.id.login_phone_del:
			etPhone.setText("");
			break;
		case R.id.login_pwd_visible:
			 // The selected state records whether the password is shown; HideReturns shows plain
			 // text and PasswordTransformation masks it.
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
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each tick decrements second and reposts itself one second later; at 0 or below it clears
		// codeTime and restores the label. Example: from 1 the tick shows (0) and schedules one
		// more, and that next tick does the reset.
		if (second <= 0) {
			sp.setIntData("codeTime", 0);
			tvReSend.setText("获取验证码");
			handler.removeMessages(0);
        } else {
        	second--;
			tvReSend.setText("重新发送"+"(" + second + ")");
			handler.sendEmptyMessageDelayed(0, 1000);
        }
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Pending ticks are removed so none reach the views after destruction, and the observer
		// registered in getSms is unregistered.
		if(handler != null) {
			handler.removeMessages(0);
		}
		if(smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}
}
