/*
 * Gives a view keyboard focus and, about 100 ms later on a background timer thread, asks the input
 * method service to show the soft keyboard for that view.
 */
package com.td.macaupay.sdk.macaupay.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户体验类
 * 
 */
public class UserExperienceUtil {
	/**
	 * 打印LOG时需要标注的TAG
	 */
	protected static final String TAG = UserExperienceUtil.class.getName();

	/**
	 * 显示键盘
	 * 
	 * @param activity
	 *            对应的activity
	 * @param authCodeEdit
	 *            焦点对应的EditText
	 */
	public static 
	void showKeyboast(final Activity activity, final View authCodeEdit) {
		// Focus is set at once so that the delayed showSoftInput call targets a view that already
		// holds focus.
		authCodeEdit.setFocusable(true);
		authCodeEdit.requestFocus();
		authCodeEdit.setFocusableInTouchMode(true);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if (activity.getSystemService(Context.INPUT_METHOD_SERVICE) != null) {
						InputMethodManager inputManager = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(authCodeEdit, 0);
					}
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
				} finally {
					// Cancelling in finally stops the one-shot timer's thread even when the call
					// throws.
					timer.cancel();
				}
			}
		}, 100);
	}
}
