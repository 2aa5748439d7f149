/*
 * Hosts the payment SDK's screens in one fragment container, starting with a cashier fragment
 * built from the order and merchant phone in the launching intent. The cashier and login fragments
 * share the same order, user and handler mh, and post message codes to it. The handler either
 * swaps fragments or reports an outcome through InitMacauPay's trade status listener and then
 * finishes the activity. The back key asks for confirmation and, on confirm, posts -1, so
 * cancelling goes through the same handler path as every other exit.
 */
package com.td.macaupay.sdk.macaupay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.fragment.MPCashierFragment;
import com.td.macaupay.sdk.fragment.MPLoginFragment;
import com.td.macaupay.sdk.tools.M;
import com.td.macaupay.sdk.tools.MPUser;
import com.td.macaupay.sdk.view.MyAlert;
import com.td.macaupay.sdk.view.MyDialog;

/**
 * sdk主activity，fragment的控制在这里
 * 
 */
public class MPSdkMainActivity extends FragmentActivity {
	private MPCashierFragment cashier;
	private MPLoginFragment login;
	private FragmentManager fm;

	private MPOrder order;
	private MPUser user = new MPUser();

	private Context ctx;
	private MyAlert alert;

	private MyDialog dialog;
	public static final String ACTION_LOGIN = "";
	public static final String ACTION_TO_CASHIERDESK = "ACTION_TO_CASHIERDESK";
	private String action;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState discards saved state, so no fragments are
		// restored by the system and init() always adds a fresh cashier fragment.
		super.onCreate(null);
		setContentView(M.findIdByName(this, "mpsdk_main_layout", "layout"));
		ctx = this;
		init();
	}

	private void init() {

		// The intent extra "data" is expected to hold a serialized MPOrder; if it is absent, order
		// stays null and is handed to the fragments as is.
		order = (MPOrder) getIntent().getSerializableExtra("data");
		phone = getIntent().getStringExtra("phone");
		// The phone is stored on the shared MPUser instance, so both fragments see it without
		// reading the intent themselves.
		user.setMallPhone(phone);

			dialog = new MyDialog(this);
			dialog.setCancelable(false);

			fm = getSupportFragmentManager();
			// The first cashier fragment is added rather than replaced because the container
			// starts empty; later switches use replace.
			cashier = new MPCashierFragment(order, user, mh);
			FragmentTransaction ft = fm.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.add(M.findIdByName(ctx, "mpsdk_fragment", "id"), cashier);
			// commitAllowingStateLoss commits even if the activity's state has already been saved,
			// at the cost of the change not being kept if the activity is restored.
			ft.commitAllowingStateLoss();

	}

	private void switchToLogin() {
		// The login fragment is created once and reused on later switches, whereas switchToCashier
		// builds a new cashier fragment each time.
		if (null == login) {
			login = new MPLoginFragment(order, user, mh);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(M.findIdByName(ctx, "mpsdk_fragment", "id"), login);
		ft.commitAllowingStateLoss();
	}

	private void switchToCashier() {
		// A new cashier fragment is built on every switch, so it starts from the current order and
		// user rather than from an earlier fragment's state.
		cashier = new MPCashierFragment(order, user, mh);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(M.findIdByName(ctx, "mpsdk_fragment", "id"), cashier);
		ft.commitAllowingStateLoss();
	}

	@SuppressLint("HandlerLeak")
	Handler mh = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 212, 211 and 10 only swap fragments and keep the activity open; every other
			// listed code reports once to the trade status listener and then calls finish();
			// unlisted codes are ignored.
			switch (msg.what) {
			// 跳转到收银台
			case 212:
				switchToCashier();
				break;
			// 跳转到登录界面
			case 211:
				switchToLogin();
				break;
			// 支付成功
			case 200:
				InitMacauPay.getTradeStatusEvent().onSuccess(0, "支付成功");
				finish();
				break;
			// 用户取消操作
			case -1:
				InitMacauPay.getTradeStatusEvent().onFailed(-1, "用戶取消操作");
				finish();
				
				break;
				// 交易结束
			case 205:
				InitMacauPay.getTradeStatusEvent().onUnionPayFinish("交易結束");
				finish();
				break;

				// 用户关闭
			case 100:
				InitMacauPay.getTradeStatusEvent().onUnionPayFinish("\u7528\u6237\u5173\u95ed");
				finish();
				break;

			case 5000:
				InitMacauPay.getTradeStatusEvent().onFailed(-3, "\u500b\u4eba\u6a6b\u8c4e\u521d\u59cb\u5316\u5931\u6557");
				finish();
				break;

			case 10:
				switchToCashier();
				break;

			case -2:
			// Both -2 and -3 are reported to the listener as failure code -10.
			case -3:
				InitMacauPay.getTradeStatusEvent().onFailed(-10, "\u8eab\u4efd\u6821\u9a8c\u9519\u8bef");
				finish();
				break;

			// 加密及个人桥证制证失败
			case 313:
				InitMacauPay.getTradeStatusEvent().onFailed(-11, "cfca制证失败");
				finish();
				break;

			case 333:
				InitMacauPay.getTradeStatusEvent().onFailed(-12, "获取加密机失败");
				finish();
				break;

			// This reports failure code -11, the same code as 313; only the message string tells
			// the two apart.
			case 311:
				InitMacauPay.getTradeStatusEvent().onFailed(-11, "\u7db2\u7d61\u932f\u8aa4");
				finish();
				break;
			}
		};
	};

	private void showShort(String String) {
		// A null message returns without showing a toast; showLong follows the same rule.
		if (null == String)
			return;
		Toast.makeText(this, String, Toast.LENGTH_SHORT).show();
	}

	private void showLong(String String) {
		if (null == String)
			return;
		Toast.makeText(this, String, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; choosing cancel only dismisses the dialog, so the
		// payment screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			alert = new MyAlert(this, 2, "確定要退出支付么？");
			alert.setCanceledOnTouchOutside(false);
			alert.setConfirmBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					alert.dismiss();
					// Confirm goes through mh with -1, so the cancellation reaches the listener as
					// onFailed(-1, ...) and the activity finishes exactly as on other handler
					// exits.
					mh.sendEmptyMessage(-1);

				}
			});
			alert.setCancleBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					alert.dismiss();

				}
			});
			alert.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
