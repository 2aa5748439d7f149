/*
 * Lets the driver type a waybill number, which must be non-empty and exactly 9 characters after
 * trimming. The number then opens the pickup screen together with the order id forwarded from this
 * activity's own intent. When the pickup screen returns RESULT_OK, this screen passes RESULT_OK on
 * and closes, so its caller sees the finished pickup.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;

public class InputNumActivity extends BaseActivity {

	private EditText etNum;
	private Activity activity;
	private boolean isRequest;
	private TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.home_input_num_activity);
		initViews();
	}

	private void initViews() {
		activity = this;
		tvTitle.setText("提货扫单");
		etNum = (EditText) findViewById(R.id.et_num);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.home_scan, 0);
		// The right title button, drawn with the scan icon, only closes this screen.
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sure:
			if (!isRequest) {
				String input = etNum.getText().toString().trim();
				if ("".equals(input)) {
					Toast.makeText(activity, "请输入运单号吧!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Example: "12345678" has 8 characters and is rejected. The pickup screen checks
				// the same length again.
				if (input.length() != 9) {
					Toast.makeText(activity, "运单号不正确!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent in = new Intent(this, GetActivity.class);
				in.putExtra("id", getIntent().getStringExtra("id"));
				in.putExtra("num", input);
				startActivityForResult(in, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the driver here to try again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
