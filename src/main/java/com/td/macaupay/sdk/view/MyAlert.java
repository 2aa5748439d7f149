/*
 * Builds a themed dialog from an inflated layout with a message, a confirm button and a cancel
 * button that is hidden for STYLE_NORMAL. All views are inflated and bound in the constructor, so
 * the listener setters work right after construction, before show().
 */
package com.td.macaupay.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.td.macaupay.sdk.tools.M;

public class MyAlert extends Dialog {

	public static final int STYLE_NORMAL = 1;
	public static final int STYLE_WITH_CANCLE = 2;
	private TextView btn_confirm, btn_cancle, tv_title;
	private View view;
	private String msg;
	/**
	 * Any value other than STYLE_NORMAL, not only STYLE_WITH_CANCLE, shows the cancel button.
	 */
	private int style;

	public MyAlert(Context context, int style, String msg) {
		super(context, M.findIdByName(context, "FullScreenDialogAct", "style"));
		this.style = style;
		this.msg = msg;
		init();
	}

	private void init() {
		view = LayoutInflater.from(getContext()).inflate(M.findIdByName(getContext(), "mp_alert_layout", "layout"), null);
		btn_confirm = (TextView) view.findViewById(M.findIdByName(getContext(), "mpsdk_alert_btn_confirm", "id"));
		btn_cancle = (TextView) view.findViewById(M.findIdByName(getContext(), "mpsdk_alert_btn_cancle", "id"));
		tv_title = (TextView) view.findViewById(M.findIdByName(getContext(), "mpsdk_alert_tv_title", "id"));
		// A null or empty msg keeps the layout's default title text.
		if (!TextUtils.isEmpty(msg)) {
			tv_title.setText(msg);
		}
		if (style == STYLE_NORMAL) {
			btn_cancle.setVisibility(View.GONE);
		} else {
			btn_cancle.setVisibility(View.VISIBLE);
		}
		setContentView(view);
	}

	/**
	 * Clicking does not dismiss the dialog by itself, so the listener must call dismiss when
	 * needed.
	 */
	public void setConfirmBtnListener(View.OnClickListener listener) {
		btn_confirm.setOnClickListener(listener);
	}

	public void setCancleBtnListener(View.OnClickListener listener) {
		btn_cancle.setOnClickListener(listener);
	}

	/**
	 * This overload also sets the button label; msg here is button text, not the dialog message.
	 */
	public void setConfirmBtnListener(View.OnClickListener listener, String msg) {
		btn_confirm.setText(msg);
		btn_confirm.setOnClickListener(listener);
	}

	public void setCancleBtnListener(View.OnClickListener listener, String msg) {
		btn_cancle.setText(msg);
		btn_cancle.setOnClickListener(listener);
	}

}
