/*
 * Lets the driver type a waybill number by hand: confirm checks that the trimmed input is exactly
 * nine characters, then opens GetActivity with the order id passed through and the number as
 * "num". When GetActivity reports RESULT_OK, this screen forwards RESULT_OK to its own caller and
 * closes, so both screens unwind together.
 */
package com.belredor.deliverydriver.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class InputNumActivity extends BaseActivity {
	private Activity activity;
	private boolean isRequest;
	
	private EditText etNum; //运单号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_input_num_activity);
		
		activity = this;
		
		tvTitle.setText("提货扫单");
		etNum = (EditText) findViewById(R.id.et_num);
		
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		// The right title item shows a scan icon and only finishes this screen, returning to
		// whatever screen opened it.
		tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_scan, 0);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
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
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure: 
			if (!isRequest) {
				String input = etNum.getText().toString().trim();
				if ("".equals(input)) {
					Toast.makeText(activity, "请输入运单号吧!", Toast.LENGTH_SHORT).show();
					return;
				} else if (input.length() != 9) {
					Toast.makeText(activity, "运单号不正确!", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent in = new Intent(this, GetActivity.class);
				in.putExtra("id", getIntent().getStringExtra("id"));
				in.putExtra("num", input);
				startActivityForResult(in, 0x00);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of GetActivity, keeps this screen open so the
		// number can be edited.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
