/*
 * Runs the driver's payment-collection screen for one order. It loads the driver's income
 * breakdown from the server. From that it either renders a settled bill or lets the driver choose
 * cash or a WeChat QR code, offering only the pay types the server lists. A repeating timer
 * started in onCreate polls the QR payment status; once the server reports the order paid, polling
 * stops and the income is reloaded, which switches the screen to the settled bill. Buttons and
 * dialogs route to depart, cashpaycomplete, or changepayer followed by depart; on success these
 * open the transport or success screen and finish. The intent extras read in initData and the
 * loaded DriverIncomeModel are the shared state every branch reads.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.CashModel;
import com.belredor.deliverydriver.data.DriverIncomeModel;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.PayedModel;
import com.belredor.deliverydriver.data.ScanModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.QRCodeUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.view.MyPopupWindow;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.File;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

/**
 * Keeps view handles, amounts copied from the income response, flags for the current choice and
 * the endpoint URLs in fields, because the asynchronous HTTP callbacks, click listeners and
 * dialogs all read and change the same state.
 */
public class PayViewActivity2 extends BaseActivity {
    /**
     * Formats every amount shown with a currency prefix to exactly two decimals, e.g. 12.5 becomes
     * "12.50" and 3 becomes "3.00"; DecimalFormat rounds half-even by default.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Drives payment-status polling: it is built with the current time in milliseconds and 1000 as
     * arguments, and each onTick issues one status query.
     */
    CountDownTimerUtil downTimer = new CountDownTimerUtil(System.currentTimeMillis(), 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Once the activity is finishing, the tick stops the timer instead of querying, so no
            // further status request is sent for a screen that is closing.
            if (isFinishing()) {
                downTimer.cancel();
                return;
            }
            // getPayCallBack itself cancels this timer when the order is paid, when the server
            // returns a non-success code, or when the request fails.
            getPayCallBack();
        }

        @Override
        public void onFinish() {
            downTimer.cancel();
        }
    };
    private LinearLayout ll_award;
    private LinearLayout ll_cashAward;
    private TextView cash_award, wx_award, cash_award_tv, wx_award_tv;
    /**
     * Read from the intent and only forwarded unchanged in the extras for ServerSuccessActivity.
     */
    private boolean isLoadReturnImg = false;
    private TextView detail;
    private TextView dontPay;
    /**
     * isWxPay is taken from depart and cashpaycomplete responses; chooseWX records whether the
     * WeChat option is selected and decides which dialog dontPay opens; isPay comes from the
     * income response and selects the settled-bill layout.
     */
    private boolean isWxPay = true, chooseWX = false, isPay;
    private TextView wxText, cashText;
    private View cashChoose, cashPayView;
    /** 选中的支付方式 1：现金，3：余额，6：微信支付 */
    private int mPayType;
    private TextView cashTransportFee, cashWaitFee, cashTip, cashCommission, cashInsurance, cashTotal, cashPlatformReward,
            cashMoney, cashNightAmount;
    private View cashWaitFeeView, cashTipView, cashCommissionView, cashInsuranceView, cashPlatformRewardView,
            cashNightAmountView;
    private View wxChoose, wxPayView;
    private ImageView scanIcon;
    private View scanWaitFeeView;
    private TextView scanWaitAmount, scanPayTotal;
    private ScanModel scanModel;
    private View scanView;
    private View payView, payedView;
    private View callView, introView, orderIncomeView;
    private Button confirm;
    private TextView tvAmount;
    /**
     * Per-pay-type platform rewards copied from the income model; setPayView shows only the one
     * matching mPayType, and only when it is non-zero.
     */
    private double balancePayRewardAmount, cashPayRewardAmount, wxPayRewardAmount;
    private View allView;
    private HighLight mHightLight;
    private TextView payTipText;
    /**
     * Order status from the intent, default 1. Its values are compared against 7, 9, 10 and 13 to
     * choose between depart, cashpaycomplete, opening the success screen or finishing.
     */
    private int status;
    private TextView refresh;
    private View truckageAmountView, commissionView, insuranceView, tollAmountView, parkAmountView, payedWaitFeeView,
            payedTipView;
    private TextView payedTip, payedWaitFee, tollAmountTv, parkAmountTv, commissionTv, insuranceTv, payedPlatformReward,
            payedTotal, payedAmountTv, introTv, payedNightAmount, truckageAmountTv;
    private MyPopupWindow mypop;
    private Alert2Dialog alertDialog, alertDialog3, alertDialog4, alertDialog5;
    private DriverIncomeModel driverIncomeModel;
    private CashModel crashModel;
    /**
     * Amounts copied from the income response just before setPayView; totalAmount holds the toll
     * amount and fills the toll row. Any of these that is exactly 0 has its row hidden.
     */
    private double nightAmount, rewardAmount, tollAmount, parkAmount, truckageAmount, commission, insurance, waitAmount,
            baseAmount, tipAmount, totalAmount, balancePayIncome, payAmount, waitFee;
    private String senderName, senderTel;
    private TextView tvRight;
    private MainModelNew model;
    /**
     * Payer from the intent, default 1; a value of 2 reads sender name and phone from the intent,
     * and confirm and showAlertDialog5 use different routes for it.
     */
    private int payer;
    private PayedModel payedModel;
    /**
     * Endpoint URLs all begin with Config.namesPaceNew; the path segments fix which server API
     * version each call uses.
     */
    private String driverIncome = Config.namesPaceNew + "/v310/order/driverIncome";
    private String changewaitfee = Config.namesPaceNew + "/v230/order/changewaitfee";
    private String depart = Config.namesPaceNew + "/v230/order/driver/depart";
    /**
     * The order number is appended directly after "?orderNum=", so order A1 gives
     * ".../waitingffee?orderNum=A1".
     */
    private String waitingffeeUrl = Config.namesPaceNew + "/v230/order/waitingffee?orderNum=";
    private String cashpaycomplete = Config.namesPaceNew + "/v230/order/driver/cashpaycomplete";
    private String changepayer = Config.namesPaceNew + "/v230/order/changepayer";
    private String amountdetail = Config.namesPaceNew + "/v230/order/amountdetail";
    /**
     * Shared by confirm and call, so a tap on either within 2000 ms of the last accepted tap on
     * either is ignored. Example: confirm accepted at 10000 ms, call at 11500 ms ignored (1500 <
     * 2000), call at 12000 ms accepted.
     */
    private long lastClickTime;
    private static final int MIN_CLICK_INTERVAL = 2000;
    /**
     * The literal "orderNum" in these two paths is replaced with the real order number before the
     * request, so ".../wxpaystatus/orderNum" for order A1 becomes ".../wxpaystatus/A1".
     */
    private String queryQrcodePayStatus = Config.namesPaceNew + "/v222/pay/wxpaystatus/orderNum";
    private String getQrcode4wxpay = Config.namesPaceNew + "/v222/pay/wxpayurl/orderNum";
    private String getPayTypeUrl = Config.namesPaceNew + "/v324/order/payTypeList";
    private String TAG = "PayViewActivity";
    private View payedPlatformRewardView;
    private View payedTransportFeeView;
    private View payedNightAmountView;
    private View phoneView;
    private TextView payedIntro, payedTransportFee;
    private View payTypeView;
    private View intro_view;
    private View wx_logo;
    private String orderNum;
    private boolean isClickRefesh = false;
    private boolean isOrderList = false;
    /**
     * Sent as the string "true" or "false" with each QR-code URL request.
     */
    private boolean tempNotPay = false;
    private SPHelper sp;
    private SPTipHelper spTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.pay_view_activity2);
        // Sets a static flag on Config that other screens can read.
        Config.hasUnfinish = true;
        // The preference helpers are created before initView so that depart and changepayer,
        // reachable from the views' handlers, can read account and location.
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
        initData();
        initView();
        // One immediate status check, so an order already paid switches to the bill without
        // waiting for the first tick.
        getPayCallBack();
        //定时器开始，轮询支付状态
        downTimer.cancel();
        downTimer.start();

    }

    /**
     * Copies the launch extras into fields. Missing extras fall back to payType 1, payer 1, status
     * 1 and false for the three flags.
     */
    private void initData() {
        orderNum = getIntent().getStringExtra("id");
        mPayType = getIntent().getIntExtra("payType", 1);
        payer = getIntent().getIntExtra("payer", 1);
        status = getIntent().getIntExtra("status", 1);
        isLoadReturnImg = getIntent().getBooleanExtra("isLoadReturnImg", false);
        tempNotPay = getIntent().getBooleanExtra("tempNotPay", false);
        isOrderList = getIntent().getBooleanExtra("isOrderList", false);
        // For other payers senderTel stays unset until a successful income load replaces it with
        // the owner account.
        if (payer == 2) {
            senderName = getIntent().getStringExtra("senderName");
            senderTel = getIntent().getStringExtra("senderTel");
        }
    }

    /**
     * Public and taking a View, which is the signature an android:onClick layout attribute
     * requires. After the debounce it routes by payer. With payer 2 and a non-cash type it opens
     * the success screen directly, with isPay true and payType 1. With payer 2 and cash it calls
     * cashpaycomplete. Any other payer goes to cashpaycomplete when status is 13 or more, else to
     * depart. Example: payer 1 with status 9 leads to depart.
     */
    public void confirm(View view) {
        long timestamp = System.currentTimeMillis();
        if (timestamp - lastClickTime < MIN_CLICK_INTERVAL) {
            LogUtil.d(TAG, "连续点击进来");
            return;
        }
        lastClickTime = timestamp;
        if (payer == 2) {
            if (mPayType != 1) {
                // Reads owner name and account from driverIncomeModel, so this branch depends on
                // the income load having succeeded.
                Intent intent = new Intent(PayViewActivity2.this, ServerSuccessActivity.class);
                intent.putExtra("senderName", driverIncomeModel.getOwnerName());
                intent.putExtra("senderTel", driverIncomeModel.getOwnerAccount());
                intent.putExtra("orderNum", orderNum);
                intent.putExtra("isPay", true);
                intent.putExtra("payType", 1);
                intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                startActivity(intent);
                finish();
            } else {
                cashpaycomplete();
            }
        } else {
            if (status >= 13) {
                cashpaycomplete();
            } else {
                depart();
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to the
     * user; the same 2000 ms debounce as confirm applies.
     */
    public void call(View view) {
        long timestamp = System.currentTimeMillis();
        if (timestamp - lastClickTime < MIN_CLICK_INTERVAL) {
            LogUtil.d(TAG, "连续点击进来");
            return;
        }
        lastClickTime = timestamp;
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + senderTel));
        startActivity(intent);
    }

    /**
     * Fills the settled-bill layout from the amount fields. Total and reward are chosen by
     * mPayType 1, 3 or 6; any other type leaves them unchanged. Each remaining row is hidden when
     * its value is exactly 0. This method only hides rows and never makes one visible again.
     */
    private void setPayView() {
        // ivBack comes from BaseActivity; the back arrow is shown once the bill is rendered.
        ivBack.setVisibility(View.VISIBLE);
        if (mPayType == 1) {
            // Income is joined to "元" as Java's plain double text without df, so 35.5 shows as
            // "35.5元". Reward rows go through df, so 35.5 shows as "￥35.50".
            payedTotal.setText(driverIncomeModel.getCashPayIncome() + "元");
            if (cashPayRewardAmount != 0) {
                payedPlatformReward.setText("￥" + df.format(cashPayRewardAmount));
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }
        } else if (mPayType == 3) {
            payedTotal.setText(driverIncomeModel.getBalancePayIncome() + "元");
            // Only the balance type also fills the paid-amount row.
            payedAmountTv.setText("￥" + df.format(driverIncomeModel.getBalancePayIncome()));
            if (balancePayRewardAmount != 0) {
                payedPlatformReward.setText("￥" + df.format(balancePayRewardAmount));
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }
        } else if (mPayType == 6) {
            payedTotal.setText(driverIncomeModel.getWxPayIncome() + "元");
            if (wxPayRewardAmount != 0) {
                payedPlatformReward.setText("￥" + df.format(wxPayRewardAmount));
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }
        }
        if (nightAmount != 0) {
            payedNightAmount.setText("￥" + df.format(nightAmount));
        } else {
            payedNightAmountView.setVisibility(View.GONE);
        }
        if (truckageAmount != 0) {
            truckageAmountTv.setText("￥" + df.format(truckageAmount));
        } else {
            truckageAmountView.setVisibility(View.GONE);
        }
        if (totalAmount != 0) {
            tollAmountTv.setText("￥" + df.format(totalAmount));
        } else {
            tollAmountView.setVisibility(View.GONE);
        }
        if (parkAmount != 0) {
            parkAmountTv.setText("￥" + df.format(parkAmount));
        } else {
            parkAmountView.setVisibility(View.GONE);
        }
        if (waitAmount != 0) {
            payedWaitFee.setText("￥" + df.format(waitAmount));
        } else {
            payedWaitFeeView.setVisibility(View.GONE);
        }
        if (baseAmount != 0) {
            payedTransportFee.setText("￥" + df.format(baseAmount));
        } else {
            payedTransportFeeView.setVisibility(View.GONE);
        }
        if (tipAmount != 0) {
            payedTip.setText("￥" + df.format(tipAmount));
        } else {
            payedTipView.setVisibility(View.GONE);
        }
        // Commission and insurance are printed with a leading minus, e.g. 2.5 becomes "-￥2.50".
        if (commission != 0) {
            commissionTv.setText("-￥" + df.format(commission));
        } else {
            commissionView.setVisibility(View.GONE);
        }

        if (insurance != 0) {
            insuranceTv.setText("-￥" + df.format(insurance));
        } else {
            insuranceView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the income breakdown with a loading indicator. On success code 2000000 the "data"
     * object is parsed with Gson into driverIncomeModel, and senderTel and the rewards are
     * refreshed. It then takes one of three layouts: already paid shows the settled bill; unpaid
     * with payer 2 and type 3 shows the bill with a call button; anything else shows pay selection
     * and fetches pay types. It is called from initView, refresh, a successful ModifyFeeActivity
     * result and the status poll once paid.
     */
    private void driverIncome() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum", orderNum);
        showLoading();
        FinalHttp.fp.get(driverIncome, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    // A malformed body only prints the stack trace; the loading indicator was
                    // already dismissed above, so the screen keeps its previous state.
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        Gson gson = new Gson();
                        driverIncomeModel = gson.fromJson(jsonObject.optString("data"), DriverIncomeModel.class);
                        senderTel = driverIncomeModel.getOwnerAccount();
                        isPay = driverIncomeModel.isPay();
                        balancePayRewardAmount = driverIncomeModel.getBalancePayReward();
                        cashPayRewardAmount = driverIncomeModel.getCashPayReward();
                        wxPayRewardAmount = driverIncomeModel.getWxPayReward();
                        // A paid order swaps the pay panel for the bill and turns the confirm
                        // button into a finish button; the fee-edit link is hidden because the
                        // amounts are settled.
                        if (isPay) {
                            confirm.setText("完成");
                            tvTitle.setText("账单详情");
                            confirm.setVisibility(View.VISIBLE);
                            tvRight.setVisibility(View.GONE);
                            payView.setVisibility(View.GONE);
                            phoneView.setVisibility(View.VISIBLE);
                            payedView.setVisibility(View.VISIBLE);
                            nightAmount = driverIncomeModel.getNightAmount();
                            rewardAmount = driverIncomeModel.getTruckageAmount();
                            commission = driverIncomeModel.getCommission();
                            waitAmount = driverIncomeModel.getWaitFee();
                            baseAmount = driverIncomeModel.getBaseAmount();
                            tipAmount = driverIncomeModel.getTip();
                            insurance = driverIncomeModel.getInsurance();
                            totalAmount = driverIncomeModel.getTollAmount();
                            parkAmount = driverIncomeModel.getParkAmount();
                            truckageAmount = driverIncomeModel.getTruckageAmount();

                            setPayView();
                        } else {
                            // This branch returns before the pay-selection setup, so getPayType is
                            // not called and no QR code is requested for it.
                            if (payer == 2 && mPayType == 3) {
                                tvTitle.setText("收款明细");
                                orderIncomeView.setVisibility(View.GONE);
                                tvRight.setVisibility(View.GONE);
                                callView.setVisibility(View.VISIBLE);
                                introView.setVisibility(View.GONE);
                                confirm.setVisibility(View.GONE);
                                payView.setVisibility(View.GONE);
                                wx_logo.setVisibility(View.GONE);
                                intro_view.setVisibility(View.VISIBLE);
                                payTypeView.setVisibility(View.VISIBLE);
                                payedView.setVisibility(View.VISIBLE);
                                payView.setVisibility(View.GONE);
                                introTv.setVisibility(View.GONE);
                                payedView.setVisibility(View.VISIBLE);

                                balancePayIncome = driverIncomeModel.getBalancePayIncome();
                                nightAmount = driverIncomeModel.getNightAmount();
                                rewardAmount = driverIncomeModel.getTruckageAmount();
                                commission = driverIncomeModel.getCommission();
                                waitAmount = driverIncomeModel.getWaitFee();
                                baseAmount = driverIncomeModel.getBaseAmount();
                                tipAmount = driverIncomeModel.getTip();
                                insurance = driverIncomeModel.getInsurance();
                                totalAmount = driverIncomeModel.getTollAmount();
                                parkAmount = driverIncomeModel.getParkAmount();
                                truckageAmount = driverIncomeModel.getTruckageAmount();

                                setPayView();
                                return;
                            }
                            // Unpaid path: the reward badges appear only when their reward is
                            // above 0. For example, a WeChat reward of 0 hides ll_award, and 2.0
                            // shows it with "2.0元".
                            payView.setVisibility(View.VISIBLE);
                            payedView.setVisibility(View.GONE);
                            allView.setVisibility(View.VISIBLE);
                            ll_award.setVisibility(driverIncomeModel.getWxPayReward() > 0 ? View.VISIBLE : View.GONE);
                            wx_award.setText(driverIncomeModel.getWxPayReward() + "元");
                            cash_award.setText(driverIncomeModel.getCashPayReward() + "元");
                            ll_cashAward.setVisibility(driverIncomeModel.getCashPayReward() > 0 ? View.VISIBLE : View.GONE);
                            // The big amount starts as the WeChat amount; getPayType replaces it
                            // with the cash income if cash ends up selected.
                            tvAmount.setText("￥" + df.format(driverIncomeModel.getOwnerWxPayAmount()));
                            // Must run after driverIncomeModel is assigned, because getPayType
                            // reads the model's pay type and cash income.
                            getPayType();
                        }
                    } else {
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Public with a View parameter so a layout onClick can call it; opens the wait-fee page in
     * WebViewActivity for this order.
     */
    public void waitFeeIntro(View view) {
        Intent intent = new Intent(PayViewActivity2.this, WebViewActivity.class);
        intent.putExtra("title", "等候费");
        intent.putExtra("url", waitingffeeUrl + orderNum);
        startActivity(intent);
    }

    /**
     * Posts account, order number, the chosen pay type as text and the stored latitude and
     * longitude; missing preferences are sent as empty strings. On success code it either shows
     * the notice or opens TransportActivity, posts an "ongoing" refresh event and finishes. No
     * loading indicator is shown for this call.
     */
    private void depart() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("payType", mPayType + "");
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));
        FinalHttp.fp.post(depart, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        // Reset first so that a response without the isWxPay key counts as false
                        // rather than keeping an earlier value.
                        isWxPay = false;
                        if (object.has("isWxPay")) {
                            isWxPay = object.optBoolean("isWxPay", false);
                        }
                        // When the owner has already paid by WeChat, the dialog's button decides
                        // where to go instead of this callback.
                        if (isWxPay == true) {
                            showAlertDialog("温馨提示", "货主已微信支付，请与货主核实。");
                            return;
                        }
                        Intent intent = new Intent(PayViewActivity2.this, TransportActivity.class);
                        intent.putExtra("id", orderNum);
                        startActivity(intent);
                        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                        finish();
                    } else {
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Confirm calls changepayer, the call button dials senderTel, and cancel only dismisses; each
     * call replaces the dialog stored in alertDialog3.
     */
    public void showAlertDialog2(String title, String mainMsg, String leftTex, String rightText) {
        alertDialog3 = new Alert2Dialog(this, title, mainMsg);
        alertDialog3.setLeftBtnText(leftTex);
        alertDialog3.setRightBtnText(rightText);
        alertDialog3.setLogo(R.drawable.warming);
        alertDialog3.setCallVisibility();
        alertDialog3.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                changepayer(); // 确定
            }

            @Override
            public void call() {//拨打电话号码

                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + senderTel));
                startActivity(intent);
            }

            @Override
            public void cancel() {
                alertDialog3.dismiss();
            }
        });
        alertDialog3.show();
    }

    /**
     * Single-button notice whose button navigates by status. Status 7 leads to TransportActivity,
     * the same as a successful depart. Any other status opens ServerSuccessActivity with payType 6
     * and the current isPay, which needs driverIncomeModel loaded.
     */
    public void showAlertDialog(String title, String mainMsg) {
        alertDialog = new Alert2Dialog(this, title, mainMsg);
        alertDialog.setRightBtnText("我知道了");
        alertDialog.setLeftBtnGone();
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                if (status == 7) {
                    Intent intent = new Intent(PayViewActivity2.this, TransportActivity.class);
                    intent.putExtra("id", orderNum);
                    startActivity(intent);
                    EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                    finish();
                } else {
                    Intent intent = new Intent(PayViewActivity2.this, ServerSuccessActivity.class);
                    intent.putExtra("senderName", driverIncomeModel.getOwnerName());
                    intent.putExtra("senderTel", driverIncomeModel.getOwnerAccount());
                    intent.putExtra("orderNum", orderNum);
                    intent.putExtra("payType", 6);
                    intent.putExtra("isPay", isPay);
                    intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void call() {
            }

            @Override
            public void cancel() {
            }
        });
        alertDialog.show();
    }

    /**
     * Posts the order number with payType fixed to "1" whatever mPayType holds, behind a loading
     * indicator. On success code, an owner WeChat payment raises the notice unless mPayType is 7
     * or 8. Otherwise payer 1 goes to the success screen only when status is 13 or more, and any
     * other payer goes there directly. The shown callers only reach this for payer 1 when status
     * is already 13 or more.
     */
    private void cashpaycomplete() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum", orderNum);
        params.put("payType", "1");
        showLoading();
        FinalHttp.fp.post(cashpaycomplete, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        isWxPay = false;
                        if (object.has("isWxPay")) {
                            isWxPay = object.optBoolean("isWxPay", false);
                        }
                        // Example: isWxPay true with mPayType 6 shows the notice and stops here;
                        // with mPayType 8 the code falls through to navigation.
                        if (isWxPay == true && (mPayType != 8 && mPayType != 7)) {
                            showAlertDialog("温馨提示", "货主已微信支付，请与货主核实。");
                            return;
                        }
                        if (payer == 1) {
                            if (status >= 13) {
                                Intent intent = new Intent(PayViewActivity2.this, ServerSuccessActivity.class);
                                intent.putExtra("senderName", driverIncomeModel.getOwnerName());
                                intent.putExtra("senderTel", driverIncomeModel.getOwnerAccount());
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("isPay", true);
                                intent.putExtra("payType", 1);
                                intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(PayViewActivity2.this, ServerSuccessActivity.class);
                            intent.putExtra("senderName", driverIncomeModel.getOwnerName());
                            intent.putExtra("senderTel", driverIncomeModel.getOwnerAccount());
                            intent.putExtra("orderNum", orderNum);
                            intent.putExtra("isPay", true);
                            intent.putExtra("payType", 1);
                            intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Asks the server to set the payer to 2, sending account and stored location, and on success
     * code chains into depart. depart then sends the current mPayType. The local payer field is
     * not changed here.
     */
    private void changepayer() {
        showLoading();
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("payer", "2");
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));
        FinalHttp.fp.post(changepayer, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        depart();
                    } else {
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Posts four EventBus events, so subscribers elsewhere can refresh their order state, before
     * handing over to BaseActivity's finish handling.
     */
    @Override
    protected void doFinish() {
        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
        EventBus.getDefault().post(new setCurrentEvent(0));
        EventBus.getDefault().post(new ClickHasOrderEvent());
        EventBus.getDefault().post(new ClickEvent(0));
        super.doFinish();
    }

    /**
     * Binds views and installs listeners, then starts the first income load last. Listeners
     * installed early refer to views bound further down, such as dontPay and the award labels.
     * That works because those views are only read when a click happens, by which time the whole
     * method has run.
     */
    private void initView() {
        tvTitle.setText("收款");
        tvAmount = findViewById(R.id.tvAmount);
        wxText = findViewById(R.id.wxText);
        cashText = findViewById(R.id.cashText);
        parkAmountTv = findViewById(R.id.parkAmount);
        truckageAmountTv = findViewById(R.id.truckageAmount);
        tollAmountTv = findViewById(R.id.tollAmount);
        payedTotal = findViewById(R.id.payedTotal);
        payedPlatformReward = findViewById(R.id.payedPlatformReward);
        phoneView = findViewById(R.id.phoneView);
        payedNightAmount = findViewById(R.id.payedNightAmount);
        payedPlatformRewardView = findViewById(R.id.payedPlatformRewardView);
        payedNightAmountView = findViewById(R.id.payedNightAmountView);
        payedTransportFee = findViewById(R.id.payedTransportFee);
        payedWaitFee = findViewById(R.id.payedWaitFee);
        commissionTv = findViewById(R.id.commissionTv);
        insuranceTv = findViewById(R.id.insuranceTv);
        payedTip = findViewById(R.id.payedTip);
        payedWaitFeeView = findViewById(R.id.payedWaitFeeView);
        payedTipView = findViewById(R.id.payedTipView);
        parkAmountView = findViewById(R.id.parkAmountView);
        truckageAmountView = findViewById(R.id.truckageAmountView);
        tollAmountView = findViewById(R.id.tollAmountView);
        commissionView = findViewById(R.id.commissionView);
        insuranceView = findViewById(R.id.insuranceView);
        payedTransportFeeView = findViewById(R.id.payedTransportFeeView);
        payedIntro = findViewById(R.id.payedIntro);
        introTv = findViewById(R.id.introTv);
        payedAmountTv = findViewById(R.id.payedAmountTv);
        // The intro string resource is rendered as HTML so its markup shows as styled text.
        payedIntro.setText(Html.fromHtml(getResources().getString(R.string.PaySuccessTableOne)));
        allView = findViewById(R.id.allView);
        wxPayView = findViewById(R.id.wxPayView);
        wxChoose = findViewById(R.id.wxChoose);
        payedView = findViewById(R.id.payedView);
        callView = findViewById(R.id.callView);
        orderIncomeView = findViewById(R.id.orderIncomeView);
        payView = findViewById(R.id.payView);
        intro_view = findViewById(R.id.intro_view);
        payTypeView = findViewById(R.id.payTypeView);
        wx_logo = findViewById(R.id.wx_logo);
        payTipText = findViewById(R.id.pay_tip_text);
        // Selecting WeChat sets mPayType to 6, relabels the secondary button and shows the QR
        // panel. It recolours both options and shows the owner's WeChat amount. Each click
        // requests a fresh QR URL, which writes a new image file.
        wxChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 6;
                dontPay.setText("暂不收款");
                chooseWX = true;
                wxPayView.setVisibility(View.VISIBLE);
                wxChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_wx_green);
                cashChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white);
                wx_award.setTextColor(getResources().getColor(R.color.white));
                cash_award.setTextColor(getResources().getColor(R.color.bt_orange_pressed));
                wx_award_tv.setTextColor(getResources().getColor(R.color.white));
                cash_award_tv.setTextColor(getResources().getColor(R.color.color_333333));
                wxText.setTextColor(getResources().getColor(R.color.white));
                cashText.setTextColor(getResources().getColor(R.color.color_333333));
                tvAmount.setText("￥" + df.format(driverIncomeModel.getOwnerWxPayAmount()));
                getWXPayUrl(); // 扫码初始化
            }
        });
        introView = findViewById(R.id.introView);
        cashChoose = findViewById(R.id.cashChoose);
        // Selecting cash sets mPayType to 1 and relabels the secondary button. The QR panel is
        // made INVISIBLE rather than GONE, so the layout keeps its space.
        cashChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 1;
                dontPay.setText("已收现金");
                wxPayView.setVisibility(View.INVISIBLE);
                chooseWX = false;
                wxChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white);
                cashChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_crash_green);
                cash_award.setTextColor(getResources().getColor(R.color.white));
                wx_award.setTextColor(getResources().getColor(R.color.color_333333));
                cash_award_tv.setTextColor(getResources().getColor(R.color.white));
                wx_award_tv.setTextColor(getResources().getColor(R.color.color_333333));
                wxText.setTextColor(getResources().getColor(R.color.color_333333));
                cashText.setTextColor(getResources().getColor(R.color.white));

                // Cash shows the driver's cash income, while the WeChat option shows the owner's
                // WeChat amount, so the figure changes with the choice.
                tvAmount.setText("￥" + df.format(driverIncomeModel.getCashPayIncome()));

            }
        });

        tvRight = findViewById(R.id.title_view_tv_right);
        tvRight.setTextColor(getResources().getColor(R.color.bt_orange_pressed));
        tvRight.setTextSize(16);
        tvRight.setClickable(true);
        tvRight.setText("修改费用");

        // Opens fee editing with request code 5; onActivityResult reloads income when it returns
        // RESULT_OK. The null check makes taps before the first successful load do nothing.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverIncomeModel == null) {
                    return;
                }
                Intent intent = new Intent(PayViewActivity2.this, ModifyFeeActivity.class);
                intent.putExtra("orderNum", orderNum);
                intent.putExtra("payer", payer);
                // The "baseAmount" extra carries the owner's WeChat amount, not the base fare
                // field.
                intent.putExtra("baseAmount", driverIncomeModel.getOwnerWxPayAmount());
                startActivityForResult(intent, 5);
            }
        });
        cash_award = findViewById(R.id.cash_award);
        wx_award = findViewById(R.id.wx_award);
        cash_award_tv = findViewById(R.id.cash_award_tv);
        wx_award_tv = findViewById(R.id.wx_award_tv);
        ll_award = findViewById(R.id.ll_award);
        ll_cashAward = findViewById(R.id.ll_cashAward);
        detail = findViewById(R.id.detail);
        dontPay = findViewById(R.id.dontPay);
        // Opens the order detail screen with the current pay type and all three rewards read from
        // the loaded model, with a slide-in animation.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayViewActivity2.this, OrderPayedActivity.class);
                intent.putExtra("id", orderNum);
                intent.putExtra("payType", mPayType);
                intent.putExtra("wxPayReward", driverIncomeModel.getWxPayReward());
                intent.putExtra("balancePayReward", driverIncomeModel.getBalancePayReward());
                intent.putExtra("cashPayReward", driverIncomeModel.getCashPayReward());
                intent.putExtra("isPayView", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        // With WeChat selected this asks to defer collection; with cash it asks the driver to
        // confirm that cash was received.
        dontPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseWX) {
                    showAlertDialog3("是否确定暂不收款？", "您还可从“订单管理-进行中”进行收款；也可以让货主在自己的app上自主支付");
                } else {
                    showAlertDialog5("温馨提示", "确认后将无法修改支付方式。");
                }
            }
        });
        scanIcon = findViewById(R.id.scanIcon);
        confirm = findViewById(R.id.confirm);
        refresh = findViewById(R.id.refresh);
        // Reloads income and requests a new QR image together, whatever option is selected.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickRefesh = true;
                driverIncome();
                getWXPayUrl(); // 扫码初始化
            }
        });

        // First income load; its success builds the rest of the screen.
        driverIncome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            driverIncome();
        }
    }

    /**
     * Deferral dialog whose confirm button acts on status through three independent checks. Status
     * 9 calls depart, and depart's success finishes the screen. Status 13 or more opens the
     * success screen with payType 6 and finishes. Status 10 to 12 only finishes. Status below 9,
     * such as 7, does nothing. At 13 and above both the second and third checks run.
     */
    public void showAlertDialog3(String title, String mainMsg) {
        alertDialog4 = new Alert2Dialog(PayViewActivity2.this, title, mainMsg);
        alertDialog4.setRightBtnText("确定");
        alertDialog4.setLeftBtnText("取消");
        alertDialog4.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                LogUtil.d(TAG, "status==" + status);
                if (status == 9) {
                    depart();
                }

                if (status >= 13) {
                    Intent intent = new Intent(PayViewActivity2.this, ServerSuccessActivity.class);
                    intent.putExtra("senderName", driverIncomeModel.getOwnerName());
                    intent.putExtra("senderTel", driverIncomeModel.getOwnerAccount());
                    intent.putExtra("orderNum", orderNum);
                    intent.putExtra("isPay", isPay);
                    intent.putExtra("payType", 6);
                    intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                    startActivity(intent);
                    finish();
                }

                if (status >= 10) {
                    finish();
                }
            }

            @Override
            public void call() {

            }

            @Override
            public void cancel() {

            }
        });
        alertDialog4.show();
    }

    /**
     * Cash confirmation dialog with an extra line saying cash payment earns no platform reward.
     * Confirm follows the same routing as confirm() for cash: payer 2 calls cashpaycomplete, and
     * other payers call cashpaycomplete at status 13 or more, else depart. Cancel dismisses.
     */
    public void showAlertDialog5(String title, String mainMsg) {
        alertDialog5 = new Alert2Dialog(PayViewActivity2.this, title, mainMsg);
        alertDialog5.setRightBtnText("确认");
        alertDialog5.setLeftBtnText("返回");
        alertDialog5.setLeftButtonColor();
        alertDialog5.setRightButtonColor();
        alertDialog5.setTitleColorBlcak();
        alertDialog5.setContent1("现金支付平台没有奖励哦!");
        alertDialog5.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                if (payer == 2) {
                    cashpaycomplete();
                } else {
                    if (status >= 13) {
                        cashpaycomplete();
                    } else {
                        depart();
                    }
                }

            }

            @Override
            public void call() {
            }

            @Override
            public void cancel() {
                alertDialog5.dismiss();
            }
        });
        alertDialog5.show();
    }

    /**
     * Fetches the WeChat payment URL for this order and passes it to creatCodeByUrl. A non-success
     * code shows the server message. No loading indicator is shown, and the polling timer is not
     * affected.
     */
    private void getWXPayUrl() {
        AjaxParams params = new AjaxParams();
        params.put("tempNotPay", tempNotPay + "");
        String url = getQrcode4wxpay.replace("orderNum", orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        String pic = jsonObject.optJSONObject("data").optString("url");
                        creatCodeByUrl(pic);
                    } else {
                        LogUtil.d(TAG, "扫码1");
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }

        }, 0);
    }

    /**
     * Prefers the app-specific external files directory when storage is mounted.
     * getExternalFilesDir can still return null, and in that case the internal files directory is
     * used.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Encodes the URL into an 800x800 QR image file on a background thread, so encoding and file
     * writing stay off the main thread. Only the decode-and-display step is posted back with
     * runOnUiThread, because views may only be touched on the main thread. If creation fails the
     * previous image stays. The name carries the current milliseconds, e.g. "qr_12345.jpg", so
     * each call writes a new file.
     */
    private void creatCodeByUrl(String url) {
        final String filePath =
                getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success =
                        QRCodeUtil.createQRImage(url, 800, 800, null, filePath);
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) scanIcon;
                            imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stops polling so no further status requests are issued after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Queries whether the order's QR payment has completed. A true data.status stops the timer and
     * reloads income, which then renders the settled bill. A non-success code or a network failure
     * also stops the timer. start is only called in onCreate, so polling does not resume after any
     * of these.
     */
    private void getPayCallBack() {
        AjaxParams params = new AjaxParams();
        String url = queryQrcodePayStatus.replace("orderNum", orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.baseJson);
                    if (jsonObject.optInt("code") == 2000000) {
                        // This local boolean shadows the status field; it reflects payment
                        // completion and leaves the order status unchanged.
                        boolean status = jsonObject.optJSONObject("data").optBoolean("status");
                        if (status) {
                            downTimer.cancel();
                            driverIncome();
                        }
                    } else {
                        downTimer.cancel();
                        LogUtil.d(TAG, "扫码2");
                        Toast.makeText(activity, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                downTimer.cancel();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Fetches the allowed pay types with type "D" and shows each listed option. WeChat is
     * preselected when the model's pay type is 6, otherwise cash is preselected. List order does
     * not change the outcome. With both listed and model type 6, cash-then-WeChat selects cash
     * first, then WeChat. WeChat-then-cash selects WeChat, and the cash branch then skips because
     * chooseWX is true and the type is 6.
     */
    private void getPayType() {
        AjaxParams params = new AjaxParams();
        params.put("type", "D");
        FinalHttp.fp.get(getPayTypeUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    JSONArray jsonArray = new JSONObject(result.baseJson).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (TextUtils.equals(jsonArray.getJSONObject(i).getString("payType"), "WX_PAY")) {
                            wxChoose.setVisibility(View.VISIBLE);

                            // chooseWX is recomputed from the server model on each WX_PAY entry,
                            // which overwrites an earlier manual selection.
                            if (driverIncomeModel != null && driverIncomeModel.getPayType() == 6) {
                                chooseWX = true;
                            } else {
                                chooseWX = false;
                            }
                            if (chooseWX && driverIncomeModel != null && driverIncomeModel.getPayType() == 6) { // 默认选中微信
                                mPayType = 6;
                                dontPay.setText("暂不收款");
                                wxPayView.setVisibility(View.VISIBLE);
                                wxChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_wx_green);
                                cashChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white);
                                wx_award.setTextColor(getResources().getColor(R.color.white));
                                cash_award.setTextColor(getResources().getColor(R.color.color_333333));
                                wx_award_tv.setTextColor(getResources().getColor(R.color.white));
                                cash_award_tv.setTextColor(getResources().getColor(R.color.color_333333));
                                wxText.setTextColor(getResources().getColor(R.color.white));
                                cashText.setTextColor(getResources().getColor(R.color.color_333333));
                                // Preselecting WeChat also requests a QR image, just as a manual
                                // click does.
                                getWXPayUrl(); // 扫码初始化
                            }
                        } else if (TextUtils.equals(jsonArray.getJSONObject(i).getString("payType"), "CASH_PAY")) {
                            cashChoose.setVisibility(View.VISIBLE);
                            // Cash is selected unless WeChat is already chosen and the model says
                            // type 6; with model type 1, WeChat stays unselected and cash wins.
                            if (!chooseWX || driverIncomeModel == null || driverIncomeModel.getPayType() != 6) {
                                mPayType = 1;
                                dontPay.setText("已收现金");
                                wxChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_white);
                                cashChoose.setBackgroundResource(R.drawable.shape_button_corner_rectangle_crash_green);
                                cash_award.setTextColor(getResources().getColor(R.color.white));
                                wx_award.setTextColor(getResources().getColor(R.color.color_333333));
                                cash_award_tv.setTextColor(getResources().getColor(R.color.white));
                                wx_award_tv.setTextColor(getResources().getColor(R.color.color_333333));
                                wxText.setTextColor(getResources().getColor(R.color.color_333333));
                                cashText.setTextColor(getResources().getColor(R.color.white));

                                // Dereferences driverIncomeModel, so this relies on getPayType
                                // being called only after a successful income load.
                                tvAmount.setText("￥" + df.format(driverIncomeModel.getCashPayIncome()));
                                wxPayView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // An empty list shows a toast and tip text, and neither option is made visible
                    // by this method.
                    if (jsonArray.length() == 0) {
                        showToast("暂无支持的支付方式");
                        payTipText.setText("暂无支持的支付方式");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("暂无支持的支付方式");
                    payTipText.setText("暂无支持的支付方式");
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                showToast("网络异常，请退出重试");
                payTipText.setText("暂无支持的支付方式");
            }
        }, 0);
    }
}
