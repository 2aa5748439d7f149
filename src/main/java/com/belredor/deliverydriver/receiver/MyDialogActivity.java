/*
 * Shows a modal dialog activity whose labels depend on the integer "key" extra; key 6, sent by
 * GetuiReceiver for the offline push, sets an offline title, the message text and new button
 * labels. onCreate stops DialogService, finds the views and then reads the extras, so initViews
 * must run before getIntentData. The buttons either restart DialogService and log in again through
 * AuthAPI, or wipe stored preferences except clientid and userid and open the code or login
 * screen. The back key and outside touches do not close it.
 */
package com.belredor.deliverydriver.receiver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.CodeActivity;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗Activity
 */
@SuppressLint("NewApi")
public class MyDialogActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "MyDialogActivity";
    /**
     * Logout endpoint under Config.namesPaceNew, posted to by logout().
     */
    private String logout = Config.namesPaceNew + "/v222/user/logout";
    private TextView tvTitle = null;
    private TextView tvContent = null;
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	/**
	 * The "key" extra, read in getIntentData and checked again in onClick, so that only key 6
	 * resets the login state from the negative button.
	 */
	private int keyId;
	private ImageView ivCancel;
	private String userid;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow);
        // Read once for logout()'s "account" parameter; onClick reads it again from preferences
        // itself.
        userid = spHelper.getStringData("userid","");
		// Stops DialogService so its dialog does not run alongside this one; key 6 stops it again
		// in getIntentData.
		stopService(new Intent(this, DialogService.class));

		setFinishOnTouchOutside(false);

		initViews();
		// Must follow initViews, because it writes to the views found there.
		getIntentData();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvContent = (TextView) findViewById(R.id.content);
		positiveBtn = (Button) findViewById(R.id.positiveBtn);
		positiveBtn.setOnClickListener(this);
		negativeBtn = (Button) findViewById(R.id.negativeBtn);
		negativeBtn.setOnClickListener(this);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		ivCancel.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}

	private void getIntentData() {
		keyId = getIntent().getIntExtra("key", 0);
		String text = getIntent().getStringExtra("text");
		// A missing key gives 0, so nothing is changed and the layout's own texts and visibility
		// stay.
		if (keyId > 0) {
			switch (keyId) {
			case 1:
				ivCancel.setVisibility(View.GONE);
				break;
			case 6:
				// 下线通知
				ivCancel.setVisibility(View.VISIBLE);
				tvTitle.setText("下线通知");
				if (!TextUtils.isEmpty(text)) {
					tvContent.setText(text);
				}
				positiveBtn.setText("重新登录");
				negativeBtn.setText("马上修改");
				stopService(new Intent(this, DialogService.class));
				break;

			case 101:
				positiveBtn.setVisibility(View.GONE);
				break;

			default:
				ivCancel.setVisibility(View.GONE);
				break;
			}
		}

	}



	/**
	 * 退出登录接口
	 */
    private void logout() {
		AjaxParams params = new AjaxParams();
		params.put("account", userid);
		String token = spHelper.getStringData("token", "");
		Config.time = System.currentTimeMillis() + "";
		String param = null;
		try {
			// The sign is the MD5 of Base64("token:time"); for example token "abc" and time "1000"
			// encode "abc:1000", and trim() removes the newline that Base64.DEFAULT appends before
			// hashing.
			param = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String sign = MD5Utils.getMD5(param.trim());
		params.put("token", token);
		params.put("sign", sign);
		showLoading("退出中...");
		FinalHttp.fp.post(logout, params,
				new AjaxCallBack<HttpResult>() {
					@Override
					public void onSuccess(HttpResult t) {
						dismissLoading();
						JSONObject json = null;
						try {
							json = new JSONObject(t.baseJson);
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
						int code = json.optInt("code");
						// Only 2000000 is treated as success here; any other code shows the
						// server's "msg" as a toast.
						if (code == 2000000) {
							JSONObject dataJson = json.optJSONObject("data");
							boolean success = dataJson.optBoolean("status");
						} else {
							Toast.makeText(MyDialogActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(int errorNo, Throwable strMsg) {
						dismissLoading();
						Toast.makeText(MyDialogActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
					}
				}, 0);
	}

	
	@Override
	public void onClick(View v) {
        // Read before any clearData so both values can be written back afterwards.
        String cid = spHelper.getStringData("clientid", "");
        String userid = spHelper.getStringData("userid", "");
		switch (v.getId()) {
		// 重新登录操作
		case R.id.positiveBtn:
			Intent intent = new Intent(this, DialogService.class);
			startService(intent);
			// Logs in again with the stored clientid and userid; the last argument 2 is passed on
			// as is.
			AuthAPI.getInstance().login(MyDialogActivity.this, spHelper.getStringData("clientid", ""), spHelper.getStringData("userid", ""), 2);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		
		// 修改密码操作
		case R.id.negativeBtn:
			if (keyId == 6) {
				// Only for the offline dialog: marks the user logged out and wipes preferences,
				// then restores clientid, userid and first=false so these survive the wipe.
				spHelper.setBooleanData("login", false);
				spHelper.clearData();
                spHelper.setStringData("clientid",cid);
                spHelper.setStringData("userid",userid);
                spHelper.setBooleanData("first", false);
				Intent intent2 = new Intent(MyDialogActivity.this, CodeActivity.class);
                intent2.putExtra("from", 2);
				startActivity(intent2);
			}

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		// 关闭按钮
		case R.id.ivCancel:
			// Whatever the key, this logs out locally, posts ExitEvent, keeps clientid and userid,
			// and opens the login web page from AuthAPI.
			spHelper.setBooleanData("login", false);
			EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
			spHelper.clearData();
            spHelper.setStringData("clientid",cid);
            spHelper.setStringData("userid",userid);
            spHelper.setBooleanData("first", false);
			WebViewActivity.actionActivity(this, "登录", AuthAPI.getInstance().getLoginUrl(this), false);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		default:
			break;
		}
		// The base class's onClick still runs after every branch, including those that call
		// finish().
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so together with setFinishOnTouchOutside(false) the dialog is closed
		// through its buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.d(TAG, "-------返回键-------");
			return true;// 消耗事件
		}
		return super.onKeyDown(keyCode, event);
	}

}
