/*
 * Shows the user's invite code and invite statistics, which are fetched when the activity is
 * created by posting the stored account phone to the shareInfo endpoint. The title-bar right text
 * stays hidden until a response comes back with the success code. The shareDesc lines from that
 * response are joined into numbered text and stored as that view's tag. Tapping the right text
 * passes the tag to InviteExplanationActivity. Every click is also passed on to the base class's
 * onClick.
 */
package com.belredor.deliverydriver.ui.mine.invite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.ShareCode;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class InviteFriendActivity extends BaseActivity {

	private ImageButton ibtPYQ, ibtWechat, ibtWeibo, ibtEmail;
	private TextView tvRight;
	private TextView tvCode;
	private TextView tvNotice;

	private static final String URL_GET_SHARE_CODE = Config.namesPace + "shareInfo.action?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.invite_friend_activity);

		initViews();
		initData();
	}

	private void initViews() {
		tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvCode = (TextView) findViewById(R.id.tv_invite_code);
		tvNotice = (TextView) findViewById(R.id.tv_invite_notice);
		ibtPYQ = (ImageButton) findViewById(R.id.ibt_friend_cycle);
		ibtWechat = (ImageButton) findViewById(R.id.ibt_wechat);
		ibtWeibo = (ImageButton) findViewById(R.id.ibt_weibo);
		ibtEmail = (ImageButton) findViewById(R.id.ibt_email);
		// Kept hidden until getShareCode succeeds, so the explanation screen cannot be opened
		// before the tag holding its text is set.
		tvRight.setVisibility(View.GONE);
		setListener();
	}

	private void setListener() {
		ibtPYQ.setOnClickListener(this);
		ibtWechat.setOnClickListener(this);
		ibtWeibo.setOnClickListener(this);
		ibtEmail.setOnClickListener(this);
		// The listener is this activity, whose onClick overrides the base class handler and
		// dispatches by view id.
		tvRight.setOnClickListener(this);
	}

	private void initData() {
		tvTitle.setText("邀请好友");
		tvRight.setText("邀请说明");
		tvRight.setTextColor(getResources().getColor(R.color.bt_orange_pressed));

		getShareCode();
	}

	/**
	 * 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_view_tv_right:
			Intent intent = new Intent(activity, InviteExplanationActivity.class);
			// The tag holds the numbered explanation built in getShareCode, and the only value
			// stored there is sb.toString().
			intent.putExtra(InviteExplanationActivity.EXTRA_SHARE_DESC, (String) tvRight.getTag());
			startActivity(intent);
			doOverridePendingTransition();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 请求邀请码
	 */
	private void getShareCode() {
		AjaxParams params = new AjaxParams();
		// The logged-in phone is read from shared preferences under "account", with an empty
		// string when it is absent.
		params.put("phone", spHelper.getStringData("account", ""));
		showLoading();
		FinalHttp.fp.post(URL_GET_SHARE_CODE, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				if (Config.DEBUG) {
					Log.i("DEBUG", "result:" + t.baseJson);
				}
				// Non-JSON bodies are rejected before Gson runs, so fromJson only sees text that
				// passed PatternUtil.isJson.
				if (!PatternUtil.isJson(t.baseJson)) {
					ToastUtil.showToastShort(activity, "数据格式错误");
					dismissLoading();
				} else {
					Gson gson = new Gson();
					JsonResult<ShareCode> result = gson.fromJson(t.baseJson, new TypeToken<JsonResult<ShareCode>>() {
					}.getType());
					// 2000000 is the success code, and any other code shows the server's msg.
					if (result != null && result.code == 2000000) {
						tvCode.setText("您的邀请码：" + result.data.shareCode);
						tvNotice.setText("已邀请" + result.data.shareNum + "人，获得奖励" + result.data.shareIntegral + "积分");
						tvRight.setVisibility(View.VISIBLE);
						// 邀请说明
						StringBuffer sb = new StringBuffer();
						if (result.data.shareDesc != null) {
							for (int i = 0; i < result.data.shareDesc.size(); i++) {
								// Each entry becomes "n、text" plus a blank line, numbered from 1,
								// so entries a and b give "1、a\n\n2、b\n\n". A null list leaves the
								// tag empty.
								sb.append(i + 1).append("、").append(result.data.shareDesc.get(i)).append("\n\n");
							}
						}
						tvRight.setTag(sb.toString());
					} else {
						ToastUtil.showToastShort(activity, result.msg + "");
					}
					// Dismissed on both the success and the error-code paths, so the dialog closes
					// once per parsed response.
					dismissLoading();
				}
			}

			public void onFailure(int errorNo, Throwable strMsg) {
				dismissLoading();
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);

	}
}
