/*
 * Shows a dialog that collects a prepaid card number and password and cannot be closed by the back
 * key or an outside tap. On OK it trims both inputs and shows a toast if either is empty, checking
 * the card number first. Otherwise it stores the values, runs the registered ICallback and
 * dismisses. Because the values are stored before the callback runs, doOKFunc can already read
 * them through getCardNumber and getPassword.
 */
package com.td.macaupay.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.td.macaupay.sdk.tools.M;

public class AlterDialog extends Dialog {
	private Context context;
	private TextView tv_title;
	private EditText ed_psw;
	private EditText ed_card;
	private Button btn_cancel, btn_ok;
	/**
	 * Hold the trimmed inputs from the last valid OK press and stay null until then.
	 */
	String str_psw, str_card;
	ICallback callback;
	private View.OnClickListener cancelListener;

	public interface ICallback {
		void doOKFunc();
	}

	public void doOKCallback() {
		// Precondition: setCallback has been called before OK is pressed, as callback is used
		// directly.
		callback.doOKFunc();
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	public AlterDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(M.findIdByName(this.context, "mpsdkyufukadailog", "layout"));
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		tv_title = (TextView) findViewById(M.findIdByName(this.context, "tv_title", "id"));
		ed_psw = (EditText) findViewById(M.findIdByName(this.context, "ed_psw", "id"));
		ed_card = (EditText) findViewById(M.findIdByName(this.context, "ed_card", "id"));

		btn_ok = (Button) findViewById(M.findIdByName(this.context, "btn_ok", "id"));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				str_psw = ed_psw.getText().toString().trim();
				str_card = ed_card.getText().toString().trim();
				// Card number is checked before password, so with both empty only the card prompt
				// appears.
				if (TextUtils.isEmpty(str_card)) {
					Toast.makeText(context, "请输入预付卡卡号！", 400).show();

				} else if (TextUtils.isEmpty(str_psw)) {
					Toast.makeText(context, "请输入预付卡密码！", 400).show();
				} else {
					// The callback runs before dismiss, while str_card and str_psw already hold
					// the new values.
					doOKCallback();
					dismiss();
				}
			}
		});
		btn_cancel = (Button) findViewById(M.findIdByName(this.context, "btn_cancel", "id"));
		// Attaches a listener registered before onCreate; setOnCancelListener attaches one given
		// later.
		if (cancelListener != null) {
			btn_cancel.setOnClickListener(cancelListener);
		}

	}

	public String getPassword() {
		// Returns null instead of an empty string when nothing was captured.
		if (!TextUtils.isEmpty(str_psw)) {
			return str_psw.toString().trim();
		} else {
			return null;
		}

	}

	public String getCardNumber() {
		if (!TextUtils.isEmpty(str_card)) {
			return str_card.toString().trim();
		} else {
			return null;
		}

	}

	public void setTitle(String title) {
		// A null or empty title keeps the layout's text; tv_title exists only after onCreate.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
	}

	/**
	 * Overloads Dialog's setOnCancelListener by parameter type and wires the cancel button's click
	 * rather than dialog cancellation.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
		if (btn_cancel != null) {
			btn_cancel.setOnClickListener(listener);
		}
	}

}
