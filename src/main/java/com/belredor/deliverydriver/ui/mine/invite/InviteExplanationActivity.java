/*
 * Shows the invite explanation text that the caller passes under EXTRA_SHARE_DESC in a single
 * TextView, and reports resume and pause to Umeng analytics.
 */
package com.belredor.deliverydriver.ui.mine.invite;

import android.os.Bundle;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class InviteExplanationActivity extends BaseActivity {
	/**
	 * Key for the explanation string, which InviteFriendActivity fills from the numbered text it
	 * keeps in a view tag.
	 */
	public static final String EXTRA_SHARE_DESC = "DESC";

	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.invite_explanation_activity);
		tvTitle.setText("邀请说明");
		tv = (TextView) findViewById(R.id.tv);

		String desc = getIntent().getStringExtra(EXTRA_SHARE_DESC);
		tv.setText(desc);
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
}
