/*
 * Collects a driver's star rating, free-text comment and chosen tags for an order and posts them
 * to the v230 evaluate endpoint. Tags come from a JSON array cached in SPHelper under
 * "comment_label", and each becomes an unselected CommentModel shown in a grid by CommentAdapter.
 * Tapping btn_sure calls evaluate unless a request is in flight, which the isRequest flag tracks.
 * On success the screen returns RESULT_OK, closes, posts a "finish" refresh event, and may open
 * the red-packet screen depending on payType and a stored reward flag.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.CommentModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.ui.order.adapter.CommentAdapter;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 评论
 */
public class CommentActivity extends BaseActivity {
	private static final String TAG = "CommentActivity";
	/**
	 * Values for the "which" argument of sendRequest; only TYPE_IS_NOT_COMMENT sets a URL and
	 * parameters there.
	 */
	public static final int TYPE_IS_COMMENT = 1;
	public static final int TYPE_IS_NOT_COMMENT = 0;

	private EditText etInput;
	private String commentUrl = Config.namesPace + "commentOrder.action?";

	// 底部评论标签
	private CommentAdapter commentAdapter;
	private GridView commonGridView;
	private List<CommentModel> commentList = new ArrayList<CommentModel>();
	private String comment_label;
	/**
	 * Set true just before each request and cleared in both success and failure callbacks; onClick
	 * ignores taps while it is true.
	 */
	private boolean isRequest;
	private SPHelper sp;
	private String orderNum;
	private RatingBar rbStart;
	/**
	 * Assigned in initViews and used as the context for toasts and the red-packet launch in
	 * callbacks.
	 */
	private Activity activity;
	/**
	 * Defaults to 1 when the intent has no "payType"; a value of 1 stops the red-packet screen
	 * from opening after a rating.
	 */
	private int payType;
	private String evaluate = Config.namesPaceNew + "/v230/order/evaluate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_comment_activity);
		sp = SPHelper.make(getApplicationContext());
		initData();
		initViews();
	}

	/**
	 * Builds the intent with the extras initData reads back: "id" for the order number and
	 * "payType".
	 */
	public static void startActivity(Context context, String orderNum,int payType) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("id", orderNum);
		intent.putExtra("payType",payType);
		context.startActivity(intent);
	}

	// 底部评论标签获取
	private void initData() {
		orderNum = getIntent().getStringExtra("id");
		payType = getIntent().getIntExtra("payType", 1);
		// With nothing cached the default "[]" gives an empty tag list.
		comment_label = sp.getStringData("comment_label", "[]");
		// If parsing fails partway, tags added before the bad entry stay in the list.
		try {
			JSONArray jArray = new JSONArray(comment_label);
			for (int i = 0; i < jArray.length(); i++) {
				String labelName = jArray.getString(i);
				CommentModel commentModel = new CommentModel();
				commentModel.setLabel(labelName);
				commentModel.setChoose(false);
				commentList.add(commentModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// evaluate later reads the choose flags from this same list instance.
		commentAdapter = new CommentAdapter(this, commentList);
	}

	private void initViews() {
		activity = this;
		tvTitle.setText("评价");
		// app评价
		rbStart = (RatingBar) findViewById(R.id.rb_start);
		// 底部评论标签
		etInput = (EditText) findViewById(R.id.feedback_et_content);
		commonGridView = (GridView) findViewById(R.id.commonGridView);
		commonGridView.setAdapter(commentAdapter);
		// The button click goes to this activity's onClick.
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}

	private void evaluate() {
		String comment = etInput.getText().toString().trim();
		// A rating of 0 blocks sending and shows a prompt.
		if (rbStart.getRating() == 0) {
			Toast.makeText(activity, "必须选择评分", Toast.LENGTH_SHORT).show();
			return;
		}
		String CommentLabel = "";
		// Joins chosen tags with "#", e.g. chosen "A" and "C" give "A#C#", then the trailing "#"
		// is cut to "A#C"; with none chosen the value stays "".
		for (int i = 0; i < commentList.size(); i++) {
			if (commentList.get(i).isChoose()) {
				CommentLabel = CommentLabel + commentList.get(i).getLabel() + "#";
			}
		}
		if (CommentLabel.length() > 0) {
			CommentLabel = CommentLabel.substring(0, CommentLabel.length() - 1);
		}
		AjaxParams params = new AjaxParams();
		params.put("account", sp.getStringData("account", ""));
		params.put("orderNum", orderNum);
		params.put("driverComment", comment);
		// The float rating becomes text, e.g. 4.5 gives "4.5".
		params.put("driverEvaluationScore", "" + rbStart.getRating());
		params.put("driverLabel", CommentLabel);
		ApiParamsHelper.addUserType(params);
		// The flag is raised before the post so a second tap cannot send the rating twice.
		isRequest = true;
		showLoading();
		FinalHttp.fp.post(evaluate, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				dismissLoading();
				isRequest = false;
				LogUtil.d(TAG, "result->" + result.baseJson);
				JSONObject object = null;
				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}
				// On success the result is set before doFinish so the caller gets RESULT_OK.
				if (object.optInt("code") == 2000000) {
					Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					doFinish();
					EventBus.getDefault().post(new RefreshFragmentEvent("finish"));

					// The red packet opens only when payType is not 1 and the stored
					// "isOpenReward" value is 1.
					if (payType != 1 && sp.getIntData("isOpenReward", 0) == 1) {
						GetPcketActivity.startActivity(activity, orderNum);
					}

				} else {
					Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
				isRequest = false;
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	/**
	 * GET variant: TYPE_IS_NOT_COMMENT fills phone, order number, rating and comment for
	 * commentOrder.action; any other value leaves the URL empty and sends no parameters.
	 */
	private void sendRequest(final int which, final String content) {
		AjaxParams params = new AjaxParams();
		String url = "";
		showLoading();
		isRequest = true;
		if (which == TYPE_IS_NOT_COMMENT) {
			params.put("phone", sp.getStringData("userid", ""));
			// Reads the order number from the intent again, the same "id" extra that initData
			// stores.
			params.put("orderNum", getIntent().getStringExtra("id"));
			params.put("point", "" + rbStart.getRating());
			params.put("comment", content);
			url = commentUrl;
		}

		FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult result) {
				LogUtil.d(TAG, "result->" + result.baseJson);
				isRequest = false;
				dismissLoading();
				JSONObject object = null;
				try {
					object = new JSONObject(result.baseJson);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
					return;
				}

				// The trailing argument of get is which, and success only finishes the screen when
				// result.which equals TYPE_IS_NOT_COMMENT.
				if (object.optInt("code") == 2000000) {
					if (result.which == TYPE_IS_NOT_COMMENT) {
						Toast.makeText(activity, "评价成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						doFinish();
					}
				} else {
					Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, Throwable strMsg) {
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
			// Taps are ignored while a request is in flight.
			if (isRequest) {
				return;
			}
			String content = etInput.getText().toString().trim();
			evaluate();
			break;
		}
	}

}
