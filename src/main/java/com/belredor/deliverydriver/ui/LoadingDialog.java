/*
 * Loading dialog built from the loading_dialog style and dialog_loading layout, whose label text
 * setDialogLabel changes.
 */
package com.belredor.deliverydriver.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belredor.deliverydriver.R;

public class LoadingDialog extends Dialog {

	private TextView loadLabel;
	
	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading);
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
		loadLabel = (TextView)findViewById(R.id.loading_text);
	}
	
	public void setDialogLabel(String label) {
		loadLabel.setText(label);
	}

}
