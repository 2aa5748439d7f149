/*
 * Shows a red-packet dialog in which tapping the open image posts to one of two reward endpoints.
 * On success it passes prizeValue to RedPacketInfoActivity and closes. startActivity passes an
 * order number for the order reward path, and shareGetRedPacket sets the share flag that selects
 * openShareRedPacket. isLoading allows one request at a time and is cleared in the callbacks.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：获取红包页面
 */
public class GetPcketActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "GetPcketActivity";
	private RelativeLayout mRlGetPacketBg;
	private RelativeLayout mRlGetPacketContent;
	private ImageView mIvGetPacketClose;
	private ImageView mIvGetPacketOpen;
	/**
	 * Guards against repeat taps; set before a request and reset in each callback that does not
	 * return early.
	 */
	private boolean isLoading;
	private String orderNum;

	/**
	 * False unless the activity was started through shareGetRedPacket, which also leaves orderNum
	 * null.
	 */
	private boolean shareGetRedPacket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareGetRedPacket = getIntent().getBooleanExtra("share_get_red_packet", false);
		orderNum = getIntent().getStringExtra("orderNum");
		setContentView(R.layout.activity_get_red_packet);
		initView();
	}

	public static void startActivity(Context context, String orderNum) {
		Intent intent = new Intent(context, GetPcketActivity.class);
		intent.putExtra("orderNum", orderNum);
		context.startActivity(intent);
	}

	public static void shareGetRedPacket(Context context) {
		Intent intent = new Intent(context, GetPcketActivity.class);
		intent.putExtra("share_get_red_packet", true);
		context.startActivity(intent);
	}

	private void initView() {
		mIvGetPacketClose = (ImageView) findViewById(R.id.iv_get_packet_close);
		mIvGetPacketOpen = (ImageView) findViewById(R.id.iv_get_packet_open);
		mRlGetPacketContent = (RelativeLayout) findViewById(R.id.rl_get_packet_content);
		mRlGetPacketBg = (RelativeLayout) findViewById(R.id.rl_get_packet_bg);

		mIvGetPacketClose.setOnClickListener(this);
		mIvGetPacketOpen.setOnClickListener(this);
		mRlGetPacketContent.setOnClickListener(this);
		mRlGetPacketBg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The close image finishes; the content layout is consumed with no action, and the
		// background layout has a listener but no case, so tapping it also does nothing.
		switch (v.getId()) {
			case R.id.iv_get_packet_close:
				finish();
				break;
			case R.id.rl_get_packet_content:
				break;
			case R.id.iv_get_packet_open:
				// The share flag chosen at launch decides which endpoint is called.
				if (shareGetRedPacket) {
					openShareRedPacket();
				} else {
					openRedPacket();
				}
				break;
		}
	}

	/**
	 * 请求网络数据 打开红包
	 */
	private void openShareRedPacket() {

		// Returns at once while a request is still pending.
		if (isLoading) {
			return;
		}
		isLoading = true;
		String url = Config.URL_POST_SHARE_GET_RED_PACKET;
		AjaxParams params = new AjaxParams();
		ApiParamsHelper.addUserType(params);
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				// Callbacks that arrive after the screen began finishing are ignored, so isLoading
				// is not reset in that case.
				if (isFinishing())
					return;
				LogUtil.d(TAG, "result->" + result.baseJson);
				JSONObject object = null;
				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					// A body that is not valid JSON resets the flag and shows no message.
					isLoading = false;
					e.printStackTrace();
					return;
				}

				if (object.optInt("code") == 2000000) {
					JSONObject dataObject = object.optJSONObject("data");
					double prizeValue = dataObject.optDouble("prizeValue");
					// Passes 1 to the detail screen for the share flow, 0 otherwise.
					int shareFlag = shareGetRedPacket ? 1 : 0;
					// The prize is sent as text, e.g. 5.0 gives "5.0".
					RedPacketInfoActivity.startRedPacketActivity(GetPcketActivity.this, "" + prizeValue, shareFlag);// 跳转到详情页面
					finish();
				} else {
					Toast.makeText(GetPcketActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
				}
				// Reached after both success and server error, so the user can tap again after an
				// error message.
				isLoading = false;
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				if (isFinishing())
					return;
				Toast.makeText(GetPcketActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
				isLoading = false;
			}
		}, 0);
	}

	private void openRedPacket() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		String url = Config.URL_POST_RED_PACKET;
		AjaxParams params = new AjaxParams();
		// Order number from the launching intent; it identifies which order's reward to open.
		params.put("orderNum", orderNum);
		ApiParamsHelper.addUserType(params);
		FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				if (isFinishing())
					return;
				LogUtil.d(TAG, "result->" + result.baseJson);
				JSONObject object = null;
				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					isLoading = false;
					e.printStackTrace();
					return;
				}

				if (object.optInt("code") == 2000000) {
					JSONObject dataObject = object.optJSONObject("data");
					double prizeValue = dataObject.optDouble("prizeValue");
					// Uses the two-argument overload, without a share flag.
					RedPacketInfoActivity.startRedPacketActivity(GetPcketActivity.this, "" + prizeValue);// 跳转到详情页面
					finish();
				} else {
					Toast.makeText(GetPcketActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
				}
				isLoading = false;
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				if (isFinishing())
					return;
				Toast.makeText(GetPcketActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
				isLoading = false;
			}
		}, 0);
	}
}
