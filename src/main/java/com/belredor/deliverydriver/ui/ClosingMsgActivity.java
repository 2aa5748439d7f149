/*
 * Turns the screen on and adds a closing-message layout as a separate floating window through the
 * application's WindowManager, apart from this activity's own content. Its button opens
 * NMainActivity, removes the window and finishes; onDestroy also removes the window if it is still
 * attached.
 */
package com.belredor.deliverydriver.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belredor.deliverydriver.R;

public class ClosingMsgActivity extends Activity {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private Button mKnock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		createFloatView();
	}

	// Shows the closing message as a floating system window
	private void createFloatView() {
		mWindowManager = (WindowManager) ClosingMsgActivity.this
				.getApplication().getSystemService(
						Application.WINDOW_SERVICE);

		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		// Not focusable, so key input goes to the windows behind this one.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With TOP|LEFT gravity, x and y are offsets of 100 from the top-left corner.
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.x = 100;
		wmParams.y = 100;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatLayout = (LinearLayout) inflater.inflate(
				R.layout.closing_msg, null);

		mWindowManager.addView(mFloatLayout, wmParams);
		mKnock = (Button) mFloatLayout.findViewById(R.id.mKnock);
		mKnock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClosingMsgActivity.this, NMainActivity.class);
				startActivity(intent);
				// Nulling after removal keeps onDestroy from removing the same view a second time.
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();
	}
}
