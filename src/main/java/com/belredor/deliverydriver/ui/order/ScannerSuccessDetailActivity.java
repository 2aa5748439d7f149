/*
 * Shows a read-only bill breakdown for a scan payment, taking every figure from the ScannerPayMode
 * passed in the Mode extra. initView reads the values and finds the views, then initData writes
 * the values into them, so that order must be kept.
 */
package com.belredor.deliverydriver.ui.order;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.data.ScannerPayMode;

import java.math.BigDecimal;

public class ScannerSuccessDetailActivity extends BaseActivity {
    private TextView mPayMoney;
    private TextView mPayMoneyData;
    private TextView mScannerPay;
    private TextView mWXPay;
    private TextView mCoupon;
    private TextView mTableTwo;
    private TextView mRewardAmount;

    private ScannerPayMode scannerPayMode;
    private double driverAmount;
    private double scanAmount;
    private double coupon;
    private double reduceAmount;
    private double rewardAmount;
    private double totalIncome;
    private double payMoney;
    private double scannerPay;
    private double WXPay;
    private double amount;
    private String allPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.scanner_success_detail_activity);
        initView();
        initData();
    }

    private void initData() {
        tvTitle.setText("账单详情");
        // Values are printed by plain double concatenation, so 10 shows as 10.0元 and 12.5 as
        // 12.5元, with no fixed two decimals; mPayMoney gets no unit at all.
        mPayMoney.setText(""+totalIncome);
        mPayMoneyData.setText(totalIncome + "元");
        mScannerPay.setText(scanAmount + "元");
        mCoupon.setText(coupon + "元");
        // mWXPay displays the mode's reduce amount.
        mWXPay.setText(reduceAmount+ "元");
        mRewardAmount.setText(rewardAmount+ "元");
    }

    private void initView() {
        // Requires the launching intent to carry a ScannerPayMode under Mode, because its getters
        // are called on the result directly.
        scannerPayMode = (ScannerPayMode) getIntent().getSerializableExtra("Mode");
        scanAmount = scannerPayMode.getScanAmount();
        driverAmount = scannerPayMode.getAmount();
        coupon = scannerPayMode.getCouponAmount();
        rewardAmount = scannerPayMode.getRewardAmount();
        reduceAmount = scannerPayMode.getReduceAmount();
        totalIncome = scannerPayMode.getTotalIncome();

        mPayMoney = (TextView) findViewById(R.id.mPayMoney);
        mPayMoneyData = (TextView) findViewById(R.id.mPayMoneyData);
        mScannerPay = (TextView) findViewById(R.id.mScannerPay);
        mWXPay = (TextView) findViewById(R.id.mWXPay);
        mRewardAmount = (TextView) findViewById(R.id.mRewardAmount);
        mCoupon = (TextView) findViewById(R.id.mCoupon);
        mTableTwo = (TextView) findViewById(R.id.mPaySuccessTableTwo);
        // Html.fromHtml renders the markup in the string resource instead of showing the tags as
        // text.
        mTableTwo.setText(Html.fromHtml(getResources().getString(R.string.PaySuccessTableTwo)));

    }

    /**
     * 两个Double数相减
     *
     * @param v1
     * @param v2
     * @return Double
     */
    public static double subtract(double v1, double v2) {
        // Converting through Double.toString first makes 1.0 minus 0.9 come out as 0.1 rather than
        // 0.09999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
}
