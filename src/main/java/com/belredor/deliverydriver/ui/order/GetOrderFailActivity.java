/*
 * Shows a "grab order failed" screen that closes itself after 10 seconds or when the user taps.
 * Config.iscloseDialog is false while it is open and is set back to true on each exit: timer end,
 * button, doFinish and onDestroy.
 */
package com.belredor.deliverydriver.ui.order;

import android.os.Bundle;
import android.view.View;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;

/**
 * 抢单失败弹窗
 */
public class GetOrderFailActivity extends BaseActivity {


	/**
	 * Runs for 10 000 ms with 1 000 ms ticks; a tick only stops the timer once the activity is
	 * finishing.
	 */
	CountDownTimerUtil downTimer = new CountDownTimerUtil(10 * 1000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			if (isFinishing()) {
				downTimer.cancel();
				return;
			}
		}

		@Override
		public void onFinish() {
			Config.iscloseDialog = true;
			finish();
			downTimer.cancel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.getorder_fail_activity);
		init();
		// The flag is cleared before the timer starts.
		Config.iscloseDialog = false;
		downTimer.start();
	}

	private void init() {
		tvTitle.setText("抢单失败");
	}

	public void finish(View v) {
		Config.iscloseDialog = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		downTimer.cancel();
		Config.iscloseDialog = true;
		super.onDestroy();
	}

	@Override
	protected void doFinish() {
		Config.iscloseDialog = true;
		downTimer.cancel();
		super.doFinish();
	}
}
