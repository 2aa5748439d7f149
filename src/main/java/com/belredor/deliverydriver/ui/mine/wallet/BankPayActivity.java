/*
 * Runs a UnionPay payment. onCreate reads the amount and an optional order number from the intent
 * and posts them with the account phone to getTransNo. On a 2000000 response it hands the returned
 * transNo to the UnionPay plugin through UPPayAssistEx.startPayByJAR. The plugin's outcome comes
 * back through onActivityResult, which shows a result dialog. The activity finishes with -1
 * (RESULT_OK) after "success" and with 0 after fail, cancel or no data. A request failure or a
 * non-success code shows a toast and finishes at once. The class extends plain Activity, so it
 * keeps its own LoadingDialog and SPHelper.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.data.DefaultData;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.utils.PatternUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.ui.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class BankPayActivity extends Activity {
	public static final String EXTRA_MONEY = "EXTRA_MONEY";
	public static final String EXTRA_ORDER_NUM = "EXTRA_ORDER_NUM";

	private LoadingDialog dialogLoading;
	private SPHelper spHelper;

	private float topMoney;
	private String orderNumber;
	/**
	 * Result code for the caller: -1 (Activity.RESULT_OK) after a successful payment and 0
	 * (RESULT_CANCELED) otherwise. It is kept in a field because the dialog button reads it later.
	 */
	private int MyresultCode = 0;

	private static final String URL_GET_TN = Config.namesPacePay + "getTransNo.action?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankpay_activity);

		dialogLoading = new LoadingDialog(this);
		spHelper = SPHelper.make(this);
		// Defaults to 0 when the extra is missing. String.valueOf turns a value such as 12.5f into
		// "12.5" for the request.
		topMoney = getIntent().getFloatExtra(EXTRA_MONEY, 0);
		orderNumber = getIntent().getStringExtra(EXTRA_ORDER_NUM);
		getTn(String.valueOf(topMoney));
	}

	/**
	 * 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void showLoading() {
		if (dialogLoading != null) {
			dialogLoading.show();
		}
	}

	protected void dismissLoading() {
		if (dialogLoading != null) {
			dialogLoading.dismiss();
		}
	}

	private void getTn(final String amount) {
		AjaxParams params = new AjaxParams();
		params.put("phone", spHelper.getStringData("account", ""));
		params.put("amount", amount);
		// orderNumber is only sent when it is non-empty, and without it the request carries just
		// phone and amount.
		if (!TextUtils.isEmpty(orderNumber)) {
			params.put("orderNumber", orderNumber);
		}
		showLoading();
		FinalHttp.fp.post(URL_GET_TN, params, new AjaxCallBack<HttpResult>() {
			@Override
			public void onSuccess(HttpResult t) {
				if (Config.DEBUG) {
					Log.i("DEBUG", "result:" + t.baseJson);
				}
				if (!PatternUtil.isJson(t.baseJson)) {
					ToastUtil.showToastShort(BankPayActivity.this, "数据格式错误");
					dismissLoading();
				} else {
					Gson gson = new Gson();
					JsonResult<DefaultData> result = gson.fromJson(t.baseJson, new TypeToken<JsonResult<DefaultData>>() {
					}.getType());
					if (result != null && result.code == 2000000) {
						topMoney = Float.valueOf(amount);
						dismissLoading();
						// Starts the UnionPay plugin with the server's transNo, and the plugin's
						// outcome arrives in onActivityResult.
						UPPayAssistEx.startPayByJAR(BankPayActivity.this, PayActivity.class, null, null,
								result.data.transNo, "00");
					} else {
						ToastUtil.showToastShort(BankPayActivity.this, result.msg + "");
						dismissLoading();
						// Finishing without setResult leaves the caller with the default canceled
						// result.
						BankPayActivity.this.finish();
					}
				}
			}

			public void onFailure(int errorNo, Throwable strMsg) {
				dismissLoading();
				Toast.makeText(BankPayActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
				BankPayActivity.this.finish();
			}
		}, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理银联手机支付控件返回的支付结果
		if (data == null) {
			// With no data there is nothing to read, so the caller gets 0 and no dialog is shown.
			MyresultCode = 0;
			setResult(MyresultCode);
			finish();
		} else {
			String msg = "";
			/*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				MyresultCode = -1;
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				MyresultCode = 0;
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				MyresultCode = 0;
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// setResult and finish wait until the user confirms, so the caller only gets
					// the result after the dialog closes.
					setResult(MyresultCode);
					finish();
				}
			});
			builder.create().show();
		}
	}
}
