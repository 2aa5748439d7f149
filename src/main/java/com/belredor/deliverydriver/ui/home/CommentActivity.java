/*
 * Lets the user rate and comment on an order. onCreate wires the confirm button, and onClick reads
 * the trimmed comment text. sendRequest then sends it as a GET request with the star rating, the
 * order id from the "id" extra and the stored user id. A response code of 2000000 closes the
 * screen with RESULT_OK; otherwise the server message is shown.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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

/**
 * 评论页面
 */
public class CommentActivity extends BaseActivity{

	private String commentUrl = Config.namesPace + "commentOrder.action?";

	private SPHelper sp;

	/**
	 * Set while a request is in flight, so repeated taps on the confirm button send nothing; both
	 * callbacks clear it.
	 */
	private boolean isRequest;
	/**
	 * Kept so the anonymous callback can pass this screen as the Toast context.
	 */
	private Activity activity;

	private EditText etInput;
	private RatingBar rbStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_comment_activity);
		sp = SPHelper.make(this.getApplicationContext());
		activity = this;
		tvTitle.setText("评价");
		rbStart = (RatingBar)findViewById(R.id.rb_start);
		etInput = (EditText) findViewById(R.id.feedback_et_content);
		findViewById(R.id.btn_sure).setOnClickListener(this);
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
	 * which selects the request; only 0 is handled, and any other value leaves url empty. The
	 * rating float is sent as text, so 3.5 stars becomes "3.5".
	 */
	private void sendRequest(final int which, String input) {
		AjaxParams params = new AjaxParams();
		String url = "";
		showLoading();
		isRequest = true;
		switch (which) {
		case 0:
			params.put("phone", sp.getStringData("userid", ""));
			params.put("orderNum", getIntent().getStringExtra("id"));
			params.put("point", rbStart.getRating()+"");
			params.put("comment", input);
			url =commentUrl;
			break;
		default:
			break;
		}
		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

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
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// 2000000 is the success code for this endpoint; on any other code the msg field
				// is shown and the screen stays open.
				if (obj.optInt("code") == 2000000) {
					switch (result.which) {
					case 0:
						Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						doFinish();
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(activity, obj.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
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
		case R.id.btn_sure:
			if (!isRequest) {
				String input = etInput.getText().toString()
						.trim();
				// The comment is sent even when it is empty, in which case only the rating and
				// order id carry data.
				sendRequest(0, input);
			}
			break;
		default:
			break;
		}
	}
}
