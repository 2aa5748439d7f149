/*
 * Driver settings screen: it shows the app version and the saved city, and routes each row's click
 * to an action. onCreate adds the layout, then calls initViews, which wires every clickable view
 * to this activity, and initData, which reads the user id passed in the launching Intent. Logging
 * out takes two clicks. The exit button shows a confirm dialog, and its sure button is handled
 * here too. That branch posts the logout request, clears preferences except a few restored keys,
 * stops services, posts an ExitEvent and opens the login page. The other rows open web pages, the
 * password screen, feedback or an update check.
 */
package com.belredor.deliverydriver.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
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
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.CodeActivity;
import com.belredor.deliverydriver.ui.common.Init;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.UpdateUtil;
import com.belredor.deliverydriver.utils.VersionUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements Init{
	private static final String TAG ="SettingActivity" ;
	private TextView tvVersion,tvCity;
	private Button btExit,btModifyPsw,btYHXY,btYSXY,btFeedBack,btAboutUs;
	private View viewCity,viewUpdate;
	/**
	 * The dialog is built on the first exit click and reused after that. This activity is its
	 * listener, so the sure button comes back to onClick.
	 */
	private Dialog dialog;
	private boolean isRequest;
	/**
	 * Taken from the launching Intent, this is sent as the logout account and written back into
	 * preferences after the wipe. It is null if the caller left out the extra.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.setting_activity);
		initViews();
		initData();
	}

	@Override
	public void initViews() {
		tvCity=(TextView)findViewById(R.id.tv_city);
		btExit=(Button)findViewById(R.id.bt_exit);
		btModifyPsw=(Button)findViewById(R.id.bt_modify_psw);
		btYHXY=(Button)findViewById(R.id.bt_user_pact);
		btYSXY=(Button)findViewById(R.id.bt_user_operating_instruction);
		btFeedBack=(Button)findViewById(R.id.bt_feedback);
		btAboutUs=(Button)findViewById(R.id.bt_about_us);
		viewCity=findViewById(R.id.layout_city);
		viewUpdate=findViewById(R.id.layout_check_update);
		setListener();
		tvVersion=(TextView)findViewById(R.id.tv_check_update_value);
		tvVersion.setText(VersionUtil.getCurrentVersionName(this) );
		String str = spHelper.getStringData("bmp_city", "");
		// A stored literal "null" is shown as empty, the same as a missing value.
		if(str==null||"null".equals(str)){
			str = "";
		}
		tvCity.setText(str);
	}

	@Override
	public void setListener() {
		btExit.setOnClickListener(this);
		btModifyPsw.setOnClickListener(this);
		btYHXY.setOnClickListener(this);
		btYSXY.setOnClickListener(this);
		btFeedBack.setOnClickListener(this);
		btAboutUs.setOnClickListener(this);
		viewCity.setOnClickListener(this);
		viewUpdate.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tvTitle.setText("设置");
		userid = getIntent().getStringExtra("userid");
	}

	private String logout = Config.namesPaceNew+"/v222/user/logout";

	private void logout(){
		AjaxParams params = new AjaxParams();
		params.put("account", userid);
		String td = spHelper.getStringData("token", "");
		// The timestamp is kept in the shared Config.time instead of a local variable, and this
		// same value goes into the sign.
		Config.time = "" + System.currentTimeMillis();
		String sign = null;
		try {
			// The sign is the MD5 of the Base64 of "token:time". For example, token abc and time
			// 1000 give Base64 of "abc:1000", which is then trimmed and hashed.
			sign = td + ":" + Config.time;
			sign = Base64.encodeToString(sign.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sign = null;
		}
		// trim removes the line break that Base64.DEFAULT appends, which would otherwise change
		// the hash.
		sign = MD5Utils.getMD5(sign.trim());
		params.put("token", td);
		params.put("sign", sign);
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		FinalHttp.fp.post(logout, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				JSONObject jsonObject;
				try {
					jsonObject= new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// optInt returns 0 when code is absent, so such a body falls through to the
				// message branch.
				int code = jsonObject.optInt("code");
				if(code==2000000){
					// With code 2000000, the data.status flag alone decides which toast is shown.
					boolean status = jsonObject.optJSONObject("data").optBoolean("status");
					if(status){
						Toast.makeText(SettingActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SettingActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					// optString gives an empty toast when msg is absent.
					Toast.makeText(SettingActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				Toast.makeText(SettingActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
			}
		},0);
	}

	@Override
	public void onClick(View v) {
		String url = null;
		switch (v.getId()) {
		case R.id.bt_exit:
			if(dialog==null){
				dialog = new DialogUtil().sureDialog(this, "确认退出", this);
			}
			dialog.show();
			break;
		// The click on the confirm dialog's sure button arrives here, because this activity was
		// passed as the listener to sureDialog.
		case R.id.dialog_tv_sure:
			dialog.dismiss();
			// logout runs before clearData because it reads the token from preferences. The
			// request is asynchronous, so the wipe below runs without waiting for the reply.
			logout();
			// These values are read before clearData and written back afterwards so that they
			// survive the wipe.
			String clientid = spHelper.getStringData("clientid", "");
			boolean dontUpdate = spHelper.getBooleanData("dontUpdate", false);
			String addStr = spHelper.getStringData("addrStr", "");
			String time  = spHelper.getStringData("time", "");
			Log.d(TAG,"Client ID "+ clientid);
			spHelper.clearData();//清理sp数据
			spHelper.setStringData("addrStr", addStr);
			spHelper.setStringData("time", time);
			spHelper.setStringData("clientid", clientid);
			// The user id saved here comes from the Intent, and first is set to false.
			spHelper.setStringData("userid", userid);
			spHelper.setBooleanData("first", false);
			spHelper.setBooleanData("dontUpdate",dontUpdate);
			LogUtil.d(TAG,"loginStatus=="+spHelper.getBooleanData("login",false));
			stopService(new Intent(activity,DialogService.class));
			// Other EventBus subscribers get the ExitEvent and can react to the logout.
			EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
			PushManager.getInstance().stopService(getApplicationContext());	 
			// The login page opens before finish, so the user lands on login rather than on an
			// earlier screen.
			WebViewActivity.actionActivity(this, "登录", AuthAPI.getInstance().getLoginUrl(this), false);
			finish();
			break;
		case R.id.layout_check_update:
			new UpdateUtil(this).checkUpdate(true, true);
			break;
		case R.id.bt_modify_psw:
			Intent cintent = new Intent(activity,CodeActivity.class);
			// The password screen gets its phone from the "userid" preference.
			cintent.putExtra("phone", spHelper.getStringData("userid", ""));
			startActivity(cintent);
			break;
		case R.id.bt_user_pact:
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("title", "用户协议");
			intent.putExtra("url", "http://www.deliveryapp.example/agreement/app/driver-transport-protocal.html");
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bt_user_operating_instruction:
			Intent intent1 = new Intent(this,WebViewActivity.class);
			intent1.putExtra("title", "车主运营须知");
			intent1.putExtra("url", "http://www.deliveryapp.example/agreement/app/driver-operating-instruction.html");
			this.startActivity(intent1);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bt_feedback:
			Intent i = new Intent(activity,FeedbackActivity.class);
			this.startActivity(i);
			// Feedback uses the base-class transition helper, while the other rows name their
			// animations directly.
			this.doOverridePendingTransition();
			break;
		case R.id.bt_about_us:
			url = Config.namesPaceAboutUs;
			String version = VersionUtil.getCurrentVersionName(this);
			// A version name x adds "?version=Vx&userType=D" to the about-us address.
			url+="?version=V"+version + "&userType=D";
			Intent intent3 = new Intent(this, WebViewActivity.class);
			intent3.putExtra("title", "关于我们");
			intent3.putExtra("url", url);
			startActivity(intent3);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
		// Every branch, including the logout one that has already called finish, also passes the
		// click to the base class.
		super.onClick(v);
	}

}
