/*
 * Shows a completed-payment screen: it sets the title, fills a string resource rendered as HTML,
 * and displays the "allPrice" amount from the intent, which is 0.0 when that extra is absent.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;

public class PaySuccessActivity extends BaseActivity {

    private TextView mPayMoney;
    private TextView mTableTwo;
    private double allPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.pay_success_activity);
        Intent intent = getIntent();
        allPrice = intent.getDoubleExtra("allPrice", 0.00);
        init();
    }

    private void init() {
        tvTitle.setText("已完成");
        mPayMoney = (TextView) findViewById(R.id.mPayMoney);
        mTableTwo = (TextView) findViewById(R.id.mPaySuccessTableTwo);
        mTableTwo.setText(Html.fromHtml(getResources().getString(R.string.PaySuccessTableTwo)));
        // The double is turned into text by concatenation, so 12.5 shows as "12.5" and 10 shows as
        // "10.0", with no currency formatting.
        mPayMoney.setText(allPrice+"");
    }
}
