/*
 * Lets the driver give up an order: four reason checkboxes append preset phrases to a free-text
 * field, and confirm sends the trimmed text, the stored user id and the intent's order id to the
 * cancel endpoint. The isRequest flag, set in sendRequest and cleared in both callbacks, blocks a
 * second submission while one is in flight. A success code returns RESULT_OK and closes; a server
 * error shows its message and closes without a result; a network failure keeps the screen open for
 * retry.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.SPHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private Activity activity;
	private EditText etInput;
	private boolean isRequest;
	private SPHelper sp;
	private String cancelUrl = Config.namesPace + "cancelOrder.action";
	/**
	 * One slot per reason checkbox, filled in onCreate; the length of 4 must match the cb_1 to
	 * cb_4 views.
	 */
	private CheckBox[] cbBox = new CheckBox[4];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_giveup_activity);
		
		sp = SPHelper.make(getApplicationContext());
		activity = this;
		
		for (int i = 0; i < cbBox.length; i++) {
			// Looks views up by adding i to R.id.cb_1, so this relies on the four checkbox ids
			// being consecutive integers.
			cbBox[i] = (CheckBox) findViewById(R.id.cb_1 + i);
			cbBox[i].setOnCheckedChangeListener(this);
		}
		
		tvTitle.setText("放弃订单");
		etInput = (EditText) findViewById(R.id.et);
		
		findViewById(R.id.bt_confirm).setOnClickListener(this);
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
	 * 网络提交消息
	 * @param which 请求标识
	 * @param input 取消原因
	 */
	private void sendRequest(int which, String input) {
		AjaxParams params = new AjaxParams();
		String url = "";
		
		showLoading();
		isRequest = true;
		
		// Only request id 0x00 is handled; any other value leaves url empty.
		switch (which) {
		case 0x00: //取消订单
			params.put("phone", sp.getStringData("userid", ""));
			params.put("orderNum", getIntent().getStringExtra("id"));
			params.put("cancelReason", input);
			url = cancelUrl;
			break;
		}
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				System.out.println("result->" + t.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject obj = null;
				try {
					obj = new JSONObject(t.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable body returns here after loading is dismissed, leaving the
					// screen open with no message.
					return;
				}
				
				// 2000000 is the success code; any other code shows the server's msg and finishes
				// without calling setResult.
				if (obj.optInt("code") == 2000000) {
					switch (t.which) {
					case 0x00:
						Toast.makeText(activity, "订单放弃成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						doFinish();
						break;
					}
				} else {
					Toast.makeText(activity, obj.optString("msg"), Toast.LENGTH_SHORT).show();
					doFinish();
				}
			}
			@Override
			public void onFailure(int which, Throwable t) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_confirm: 
			// Ignores taps while a request is pending; empty or whitespace-only reasons are
			// rejected before sending.
			if (!isRequest) {
				String input = etInput.getText().toString().trim();
				if ("".equals(input)) {
					Toast.makeText(activity, "请填写详细原因吧!", Toast.LENGTH_SHORT).show();
					return;
				}
				sendRequest(0x00, input);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking appends text; unchecking leaves it, so toggling a box twice adds its
		// phrase twice.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_1:
				// A full-width comma separates phrases when the field already has text: starting
				// empty, checking cb_1 then cb_2 gives "车型不适，禁运品".
				if (!"".equals(etInput.getText().toString().trim())) {
					etInput.append("，车型不适");
				} else {
					etInput.append("车型不适");
				}
				break;
			case R.id.cb_2:
				if (!"".equals(etInput.getText().toString().trim())) {
					etInput.append("，禁运品");
				} else {
					etInput.append("禁运品");
				}
				break;
			case R.id.cb_3:
				if (!"".equals(etInput.getText().toString().trim())) {
					etInput.append("，客户改变用车计划");
				} else {
					etInput.append("客户改变用车计划");
				}
				break;
			case R.id.cb_4:
				if (!"".equals(etInput.getText().toString().trim())) {
					etInput.append("，配送区域进行");
				} else {
					etInput.append("配送区域进行");
				}
				break;
			}
		}
	}
}
