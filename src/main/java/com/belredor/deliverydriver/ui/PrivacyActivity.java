/*
 * Shows the base screen with its title set to the privacy-terms caption, with no layout or logic
 * of its own.
 */
package com.belredor.deliverydriver.ui;

import android.os.Bundle;

import com.belredor.deliverydriver.common.BaseActivity;

public class PrivacyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("隐私条款");
	}
}
