/*
 * Shows the driver the bill for one order and lets them collect it in cash or by QR code, or
 * review a bill that is already settled, by switching between a cash, a scan and a paid panel.
 * Every screen change starts with amountdetail: it posts the order to the server, picks the
 * display mode in mPayType from the reply, and copies the amounts into fields or a model before
 * setPayView fills the matching panel. Scan mode chains getWXPayUrl, creatCodeByUrl and a
 * repeating timer that calls getPayCallBack until the server reports payment. That report reloads
 * the bill, which then lands on the paid panel. The confirm button, the dialogs and the popup lead
 * to depart, cashpaycomplete or changepayer. Their replies move on to TransportActivity or
 * ServerSuccessActivity, chosen by the status and payer values read from the launching intent.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.CashModel;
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
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.QRCodeUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.view.CustomDialog;
import com.belredor.deliverydriver.view.MyPopupWindow;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

/**
 * Every request goes through FinalHttp.fp. Every reply handler treats a code of 2000000 as success
 * and shows the server's msg in a toast for any other code. A reply that does not parse as JSON is
 * only printed and otherwise ignored.
 */
public class PayViewActivity extends BaseActivity {
    private CustomDialog dialog;
    private ImageView scanIcon;
    private TextView commissionTv, insuranceTv, payedIntro, payedTip,
            payedWaitFee, payedTransportFee, payedNightAmount,
            cashTip, cashWaitFee, cashMoney, cashTotal, cashTransportFee,
            cashInsurance, cashCommission, cashPlatformReward, cashNightAmount,
            payedTotal, payedPlatformReward, detail, dontPay,
            scanPayTotal, refresh, scanWaitAmount;
    /**
     * Row containers that setPayView hides with GONE when their amount is 0. Nothing in this class
     * sets them back to VISIBLE, so a row hidden once stays hidden while this activity lives, even
     * if a later reload returns a non-zero amount for it.
     */
    private View cashCommissionView, cashInsuranceView, cashTipView,
            cashWaitFeeView, cashNightAmountView, cashPlatformRewardView,
            payedPlatformRewardView, payedTipView, payedWaitFeeView,
            payedNightAmountView, payedTransportFeeView, commissionView,
            insuranceView, scanWaitFeeView;
    private MainModelNew model;
    private SPHelper sp;
    private SPTipHelper spTip;
    /**
     * Order status taken from the intent, with 1 as the default. Navigation compares it against 7,
     * 9, 10 and 13 in the dialogs, in confirm and in cashpaycomplete.
     */
    private int status;
    private boolean isOrderList = false;
    /**
     * Payer from the intent, with 1 as the default. A value of 2 sends confirm straight to
     * cashpaycomplete and makes doFinish post the "finish" events. changepayer changes the payer
     * only on the server and never updates this field.
     */
    private int payer;
    /**
     * Read once from the intent and passed unchanged to every ServerSuccessActivity launch.
     */
    private boolean isLoadReturnImg = false;
    /**
     * The two GET endpoints end in the literal text orderNum, which getWXPayUrl and getPayCallBack
     * replace with the real order number. waitingffeeUrl has the order number appended. The other
     * endpoints are POSTed with the order number in the parameters.
     */
    private String
            changewaitfee = Config.namesPaceNew + "/v230/order/changewaitfee",
            depart = Config.namesPaceNew + "/v230/order/driver/depart",
            waitingffeeUrl = Config.namesPaceNew + "/v230/order/waitingffee?orderNum=",
            cashpaycomplete = Config.namesPaceNew + "/v230/order/driver/cashpaycomplete",
            changepayer = Config.namesPaceNew + "/v230/order/changepayer",
            amountdetail = Config.namesPaceNew + "/v230/order/amountdetail",
            queryQrcodePayStatus = Config.namesPaceNew +"/v222/pay/wxpaystatus/orderNum",
            getQrcode4wxpay= Config.namesPaceNew + "/v222/pay/wxpayurl/orderNum";
    private String TAG = "PayViewActivity";
    private View cashPayView, scanView, payedView;
    private String orderNum;
    private TextView tvRight;
    /**
     * Each dialog field belongs to one show method: alertDialog to showAlertDialog, alertDialog2
     * to the five-argument showAlertDialog2, alertDialog3 to the four-argument one and
     * alertDialog4 to showAlertDialog3. Each call builds a new dialog, so the field holds the
     * latest one, which its cancel callback dismisses.
     */
    private Alert2Dialog alertDialog, alertDialog2, alertDialog3, alertDialog4;
    /**
     * Set from the amountdetail reply. If the reply's data lacks isPay, getBoolean throws, the
     * exception is caught, and the value from the previous reply is kept.
     */
    private boolean isPay;
    /**
     * Set only by the refresh link and cleared by the next scan-type reply. The "refreshed" toast
     * therefore appears for a manual refresh but not for the reload that the payment poll
     * triggers.
     */
    private boolean isClickRefesh = false;

    /**
     * Filled by amountdetail, either in its isPay branch or its scan branch. Modes 7 and 8 of
     * setPayView render from these fields, so they show whatever the last such reply stored.
     */
    private double payAmount, nightAmount, waitAmount, tipAmount, baseAmount, rewardAmount, insurance,
            commission, totalAmount;
    private Button confirm;
    /**
     * Starts from the intent and defaults to 1. amountdetail sets it to 8 when the bill is paid
     * and to the requested type otherwise. setPayView draws a panel only for 1, 3, 6, 7 and 8.
     */
    private int mPayType;//判断是现金还是微信扫码
    /**
     * Forwarded as the tempNotPay query parameter of the QR URL request.
     */
    private boolean tempNotPay = false;
    /**
     * Assigned only when amountdetail parses a type-1 reply; the cash branch of setPayView reads
     * it.
     */
    private CashModel crashModel;
    private ScanModel scanModel;
    private String senderName, senderTel;
    private HighLight mHightLight;
    /**
     * Starts at 0, so the first confirm tap always passes the interval check.
     */
    private long lastClickTime;
    // 两次点击按钮之间的点击间隔不能少于2000毫秒
    private static final int MIN_CLICK_INTERVAL = 2000;

    /**
     * Assigned only from a scan reply in amountdetail. Until one arrives it is 0.0, so the edit
     * dialog accepts only values of 0 or less.
     */
    private double waitFee;//等候费

    /**
     * Assigned for reply types 3 and 7. Mode 7 still reads commission and insurance from it even
     * though its other amounts come from the fields.
     */
    private PayedModel payedModel;

    //popupwindow
    private MyPopupWindow mypop;

    /**
     * Click handler for the MyPopupWindow items. changePayType always requests the cash detail,
     * type 1, whatever the current mode is. changePayer calls changepayer, which departs on
     * success. The popup is dismissed right after each request is started.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.changePayType:
                    amountdetail(1);//更改支付方式来判断，改微信支付还是改收现金
                    mypop.dismiss();
                    break;
                case R.id.changePayer:
                    changepayer();
                    mypop.dismiss();
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.pay_view_activity);
        // Sets a shared static flag on every creation; nothing in this class clears it.
        Config.hasUnfinish = true;
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
        // initData has to run first, because initView ends with amountdetail(mPayType), which
        // needs orderNum and mPayType already read from the intent.
        initData();
        initView();
    }

    private void initData() {
        // If the "id" extra is missing, orderNum is null. The String.replace calls in getWXPayUrl
        // and getPayCallBack then throw a NullPointerException.
        orderNum = getIntent().getStringExtra("id");
        mPayType = getIntent().getIntExtra("payType", 1);//1为现金，6为微信扫码

        // payer and status default to 1 when the extras are absent. tempNotPay, isLoadReturnImg
        // and isOrderList default to false.
        payer = getIntent().getIntExtra("payer", 1);
        status = getIntent().getIntExtra("status", 1);
        isLoadReturnImg = getIntent().getBooleanExtra("isLoadReturnImg", false);
        tempNotPay = getIntent().getBooleanExtra("tempNotPay", false);
        isOrderList = getIntent().getBooleanExtra("isOrderList", false);
        // The sender's name and phone come from the intent only for payer 2. Otherwise they stay
        // null until a cash or scan reply fills them in.
        if (payer == 2) {
            senderName = getIntent().getStringExtra("senderName");
            senderTel = getIntent().getStringExtra("senderTel");
        }

    }

    /**
     * Asks the server for the bill of the given pay type and decides the screen from the reply. A
     * paid bill always becomes mode 8. An unpaid one becomes the requested type, with its model
     * parsed, and setPayView redraws. Callers are initView, refresh, the popup, the switch dialog,
     * changewaitfee and the payment poll.
     */
    private void amountdetail(int payType) {// payType 1为现金 6为二维码
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("payType", payType + "");


        // The token is read through spHelper, not the sp instance used for the account.
        String token = spHelper.getStringData("token", "");
        String sign = null;

        // The timestamp is stored in the shared Config.time and mixed into the sign. The sign is
        // the Base64 of "token:time" in UTF-8, trimmed, then MD5-hashed. Base64.DEFAULT ends its
        // output with a line break, which trim removes before hashing. UTF-8 is always available
        // in Java, so the catch does not fire in practice.
        Config.time = System.currentTimeMillis() + "";
        try {
            sign = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sign = MD5Utils.getMD5(sign.trim());

        params.put("sign", sign);
        params.put("token", token);

        // The loading indicator is dismissed at the start of both callbacks, before any parsing
        // can return early.
        showLoading();
        FinalHttp.fp.post(amountdetail, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                Gson gson = new Gson();
                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");

                    try {
                        // When the bill is already paid, nine amounts are read with getDouble,
                        // which throws on a missing key. Amounts read before the failing key keep
                        // their new values and the rest keep the old ones. payAmount and
                        // totalAmount both come from totalAmount.
                        isPay = data.getBoolean("isPay");
                        if (isPay) {
                            payAmount = data.getDouble("totalAmount");
                            nightAmount = data.getDouble("nightAmount");
                            waitAmount = data.getDouble("waitAmount");
                            tipAmount = data.getDouble("tip");
                            baseAmount = data.getDouble("baseAmount");
                            rewardAmount = data.getDouble("rewardAmount");
                            totalAmount = data.getDouble("totalAmount");
                            insurance = data.getDouble("insurance");
                            commission = data.getDouble("commission");

                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Example: the poll calls amountdetail(6). If the reply says isPay, mode
                    // becomes 8 and the paid panel shows. If not, mode stays 6 and the scan panel
                    // is redrawn, which also fetches a fresh QR code.
                    if (isPay) {
                        mPayType = 8;
                        setPayView();
                    } else {//不是0元先完成
                        mPayType = payType;
                        // Types 3 and 7 fill payedModel, type 1 fills crashModel and type 6
                        // fills scanModel. Any other requested type parses nothing here.
                        if (mPayType == 3 || mPayType == 7) {
                            payedModel = gson.fromJson(jobj.optString("data"), PayedModel.class);
                        } else if (mPayType == 1) {
                            crashModel = gson.fromJson(jobj.optString("data"), CashModel.class);
                            // The cash reply's owner name and account replace any sender values
                            // read from the intent.
                            senderName = crashModel.getOwnerName();
                            senderTel = crashModel.getOwnerAccount();
                        } else if (mPayType == 6) {
                            if (isClickRefesh) {
                                isClickRefesh = false;
                                Toast.makeText(PayViewActivity.this, "二维码已刷新", Toast.LENGTH_SHORT).show();
                            }
                            scanModel = gson.fromJson(jobj.optString("data"), ScanModel.class);

                            // The scan reply is the only place that sets waitFee, the upper bound
                            // the wait-fee dialog enforces.
                            payAmount = scanModel.getPayAmount();
                            waitAmount = scanModel.getWaitAmount();
                            tipAmount = scanModel.getTip();
                            waitFee = scanModel.getWaitFee();
                            baseAmount = scanModel.getBaseAmount();
                            rewardAmount = scanModel.getRewardAmount();
                            commission = scanModel.getCommission();
                            insurance = scanModel.getInsurance();
                            totalAmount = scanModel.getTotalAmount();
                            senderName = scanModel.getOwnerName();
                            senderTel = scanModel.getOwnerAccount();
                        }
                        // Runs for every unpaid type, including types that parsed no model here.
                        setPayView();
                    }
                } else {
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                // Any network failure switches to the scan panel and title, whatever type was
                // requested, without fetching a QR code.
                dismissLoading();
                tvTitle.setText("扫码收款");
                scanView.setVisibility(View.VISIBLE);
                cashPayView.setVisibility(View.GONE);
                payedView.setVisibility(View.GONE);
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Opens the wait-fee explanation page. Example: orderNum "A1" gives waitingffeeUrl followed by
     * "A1".
     */
    public void waitFeeIntro(View view) {
        Intent intent = new Intent(PayViewActivity.this,
                WebViewActivity.class);
        intent.putExtra("title", "等候费");
        intent.putExtra("url", waitingffeeUrl + orderNum);
        startActivity(intent);
    }

    /**
     * Reports departure with the current mPayType and the latitude and longitude last stored in
     * sp, without a loading indicator. If the reply says the owner already paid by QR code, a
     * notice is shown whose button routes by status. Otherwise the app moves on to
     * TransportActivity and closes this screen.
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
                JSONObject jobj;

                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");
                    // A missing isWxPay key counts as false, so a reply without it takes the
                    // transport path.
                    boolean isWxPay = data.has("isWxPay") && data.optBoolean("isWxPay", false);
                    if (isWxPay) {
                        showAlertDialog("温馨提示", "货主已微信支付，请与货主核实。");
                    } else {
                        // 收现金
                        Intent intent = new Intent(PayViewActivity.this,
                                TransportActivity.class);
                        intent.putExtra("id", orderNum);
                        startActivity(intent);
                        // The event is posted after the next activity starts and before finish,
                        // for subscribers that reload their "ongoing" list.
                        EventBus.getDefault().post(
                                new RefreshFragmentEvent("ongoing"));
                        finish();
                    }

                } else {
                    Toast.makeText(activity, jobj.optString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Warning dialog with an extra call button. Confirming runs changepayer. The call button opens
     * the dialer with senderTel through ACTION_DIAL, which does not place the call by itself.
     */
    public void showAlertDialog2(String title, String msg, String left, String right) {
        alertDialog3 = new Alert2Dialog(this, title, msg);
        alertDialog3.setLeftBtnText(left);
        alertDialog3.setRightBtnText(right);
        alertDialog3.setLogo(R.drawable.warming);
        alertDialog3.setCallVisibility();
        alertDialog3.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void cancel() {
                alertDialog3.dismiss();
            }

            @Override
            public void callBack() {
                changepayer();
            }

            @Override
            public void call() {
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + senderTel));
                startActivity(phoneIntent);
            }

        });
        alertDialog3.show();
    }

    /**
     * payType is the mode to switch to; confirming reloads the bill for it, and the logo differs
     * between 1 and any other value. Example: in scan mode the title link passes 1. Confirming
     * calls amountdetail(1), and an unpaid reply shows the cash panel.
     */
    public void showAlertDialog2(String title, String msg, String left, String right, final int payType) {
        alertDialog2 = new Alert2Dialog(this, title, msg);
        alertDialog2.setLeftBtnText(left);
        alertDialog2.setRightBtnText(right);
        if (payType == 1) {
            alertDialog2.setLogo(R.drawable.laught);
        } else {
            alertDialog2.setLogo(R.drawable.smail);
        }
        alertDialog2.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void cancel() {
                alertDialog2.dismiss();
            }

            @Override
            public void callBack() {
                if (payType == 1) {
                    amountdetail(1);
                } else if (payType == 6) {
                    amountdetail(6);
                }
            }

            @Override
            public void call() {

            }

        });
        alertDialog2.show();
    }

    /**
     * One-button notice used after the server reports a QR payment. Status 7 continues to
     * TransportActivity. Any other status goes to ServerSuccessActivity with payType 6.
     */
    public void showAlertDialog(String title, String msg) {
        alertDialog = new Alert2Dialog(this, title, msg);
        alertDialog.setRightBtnText("我知道了");
        alertDialog.setLeftBtnGone();
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {
            public void cancel() {
            }

            public void callBack() {
                if (status == 7) {
                    Intent intent = new Intent(PayViewActivity.this,
                            TransportActivity.class);
                    intent.putExtra("id", orderNum);
                    startActivity(intent);
                    EventBus.getDefault().post(
                            new RefreshFragmentEvent("ongoing"));
                    PayViewActivity.this.finish();
                } else {

                    Intent intent = new Intent(PayViewActivity.this,
                            ServerSuccessActivity.class);
                    intent.putExtra("senderName", senderName);
                    intent.putExtra("senderTel", senderTel);
                    intent.putExtra("orderNum", orderNum);
                    intent.putExtra("payType", 6);
                    intent.putExtra("isPay", isPay);
                    intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                    startActivity(intent);
                    PayViewActivity.this.finish();
                }
            }

            public void call() {

            }

        });
        alertDialog.show();
    }

    /**
     * Confirmation for collecting later. Only the right button acts; cancel does nothing here.
     */
    public void showAlertDialog3(String title, String msg) {
        alertDialog4 = new Alert2Dialog(this, title, msg);
        alertDialog4.setRightBtnText("确定");
        alertDialog4.setLeftBtnText("取消");
        alertDialog4.setCallBack(new Alert2Dialog.CallBack() {
            public void cancel() {
            }

            public void callBack() {
                LogUtil.d(TAG, "status==" + status);
                // The checks below do not exclude each other. Status 9 only calls depart, whose
                // reply decides the next screen. Status 10 to 12 only finishes. Status 13 or above
                // launches ServerSuccessActivity and then reaches finish a second time through the
                // last check.
                if (status == 9) {
                    depart();
                }
                if (status >= 13) {
                    Intent intent = new Intent(PayViewActivity.this,
                            ServerSuccessActivity.class);
                    intent.putExtra("senderName", senderName);
                    intent.putExtra("senderTel", senderTel);
                    intent.putExtra("orderNum", orderNum);
                    intent.putExtra("isPay", isPay);
                    intent.putExtra("payType", 6);
                    intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                    startActivity(intent);
                    PayViewActivity.this.finish();
                }
                if (status >= 10) {
                    PayViewActivity.this.finish();

                }
            }

            public void call() {

            }

        });
        alertDialog4.show();

    }

    // 更改费用
    private void changewaitfee(double waitFee) {
        AjaxParams params = new AjaxParams();

        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("waitFee", waitFee + "");
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));

        FinalHttp.fp.post(changewaitfee, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (jobj.optInt("code") == 2000000) {
                    amountdetail(mPayType);
                } else {
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    // 收款完成
    private void cashpaycomplete() {
        AjaxParams params = new AjaxParams();

        params.put("orderNum", orderNum);
        params.put("payType", 1 + "");

        showLoading();
        FinalHttp.fp.post(cashpaycomplete, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");
                    boolean isWxPay = data.has("isWxPay") && data.optBoolean("isWxPay", false);
                    if (isWxPay && mPayType != 8 && mPayType != 7) {//如果是微信付款，弹出提示，但是如果已经是收现金完成则不弹此提示
                        showAlertDialog("温馨提示", "货主已微信支付，请与货主核实。");
                    } else {
                        // With payer 1 and a status below 13, a successful reply does nothing, and
                        // the screen stays as it is. Any payer other than 1 always goes to
                        // ServerSuccessActivity.
                        if (payer == 1) {
                            if (status >= 13) {
                                Intent intent = new Intent(PayViewActivity.this,
                                        ServerSuccessActivity.class);
                                intent.putExtra("senderName", senderName);
                                intent.putExtra("senderTel", senderTel);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("isPay", true);
                                intent.putExtra("payType", 1);
                                intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                                startActivity(intent);
                                PayViewActivity.this.finish();
                            }

                        } else {

                            Intent intent = new Intent(PayViewActivity.this,
                                    ServerSuccessActivity.class);
                            intent.putExtra("senderName", senderName);
                            intent.putExtra("senderTel", senderTel);
                            intent.putExtra("orderNum", orderNum);
                            intent.putExtra("isPay", true);
                            intent.putExtra("payType", 1);
                            intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                            startActivity(intent);
                            PayViewActivity.this.finish();

                        }
                    }
                } else {
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    // 更改付款方
    private void changepayer() {
        showLoading();
        AjaxParams params = new AjaxParams();

        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("payer", 2 + "");
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));

        FinalHttp.fp.post(changepayer, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (jobj.optInt("code") == 2000000) {
                    depart();
                } else {
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Taps less than 2000 ms after the last accepted tap are ignored. Example: a tap accepted at
     * 10000 ms makes one at 11500 ms be dropped and one at 12000 ms pass. Dropped taps do not move
     * lastClickTime.
     */
    public void confirm(View view) {

        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastClickTime) < MIN_CLICK_INTERVAL) {
            LogUtil.d(TAG, "连续点击进来");
            return;
        } else {
            lastClickTime = currentTime;
            // Payer 2, or payer 1 with status 13 or above, completes the cash payment. Payer 1
            // below status 13 departs instead.
            if (payer == 2) {
                cashpaycomplete();
            } else {
                if (status >= 13) {
                    cashpaycomplete();
                } else {
                    // 扫码支付就出发
                    depart();
                }
            }
        }

    }

    /**
     * Tells other screens what to refresh before the base class finishes. Payer 1 targets
     * "ongoing" and index 0, any other payer targets "finish" and index 1. Both cases also post
     * ClickHasOrderEvent and ClickEvent(0).
     */
    protected void doFinish() {
        if (payer == 1) {
            EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
            EventBus.getDefault().post(new setCurrentEvent(0));
        } else {
            EventBus.getDefault().post(new RefreshFragmentEvent("finish"));
            EventBus.getDefault().post(new setCurrentEvent(1));
        }
        EventBus.getDefault().post(new ClickHasOrderEvent());
        EventBus.getDefault().post(new ClickEvent(0));
        super.doFinish();
    }

    /**
     * Finds every view and attaches its listeners, then loads the bill.
     */
    private void initView() {
        mypop = new MyPopupWindow(this, itemsOnClick);
        tvRight = (TextView) findViewById((R.id.title_view_tv_right));
        tvRight.setTextColor(getResources().getColor(R.color.bt_orange_pressed));
        tvRight.setTextSize(16);
        // The title-bar link stays hidden until setPayView shows it in mode 1 or 6.
        tvRight.setVisibility(View.GONE);
        tvRight.setClickable(true);
        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In modes other than 1 and 6 the link has no action.
                if (mPayType == 6) {
                    showAlertDialog2("平台不建议", "转现金支付，你可能失去平台奖励。", "不转", "转现金", 1);
                } else if (mPayType == 1) {
                    showAlertDialog2("平台建议", "转微信支付后，您可能得到平台奖励。", "点错了", "转微信", 6);
                }

            }
        });
        cashPayView = findViewById(R.id.cashPayView);
        scanView = findViewById(R.id.scanView);
        payedView = findViewById(R.id.payedView);

        confirm = (Button) findViewById(R.id.confirm);
        // Hidden until setPayView shows it for modes 1, 3, 7 and 8; scan mode keeps it hidden.
        confirm.setVisibility(View.GONE);
        cashMoney = (TextView) findViewById(R.id.cashMoney);
        cashTotal = (TextView) findViewById(R.id.cashTotal);
        detail = (TextView) findViewById(R.id.detail);
        dontPay = (TextView) findViewById(R.id.dontPay);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayViewActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", orderNum);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        dontPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog3("是否确定暂不收款？", "您还可从“订单管理-进行中”进行收款；也可以让货主在自己的app上自主支付");
            }
        });
        cashTransportFee = (TextView) findViewById(R.id.cashTransportFee);
        cashTip = (TextView) findViewById(R.id.cashTip);
        cashInsurance = (TextView) findViewById(R.id.cashInsurance);
        cashCommission = (TextView) findViewById(R.id.cashCommission);
        cashPlatformReward = (TextView) findViewById(R.id.cashPlatformReward);
        cashNightAmount = (TextView) findViewById(R.id.cashNightAmount);
        cashWaitFeeView = findViewById(R.id.cashWaitFeeView);
        cashNightAmountView = findViewById(R.id.cashNightAmountView);
        cashPlatformRewardView = findViewById(R.id.cashPlatformRewardView);
        cashWaitFee = (TextView) findViewById(R.id.cashWaitFee);
        cashTipView = findViewById(R.id.cashTipView);
        cashInsuranceView = findViewById(R.id.cashInsuranceView);
        cashCommissionView = findViewById(R.id.cashCommissionView);

        payedTotal = (TextView) findViewById(R.id.payedTotal);
        payedPlatformReward = (TextView) findViewById(R.id.payedPlatformReward);
        payedNightAmount = (TextView) findViewById(R.id.payedNightAmount);
        payedPlatformRewardView = findViewById(R.id.payedPlatformRewardView);
        payedNightAmountView = findViewById(R.id.payedNightAmountView);
        payedTransportFee = (TextView) findViewById(R.id.payedTransportFee);
        payedWaitFee = (TextView) findViewById(R.id.payedWaitFee);
        commissionTv = (TextView) findViewById(R.id.commissionTv);
        insuranceTv = (TextView) findViewById(R.id.insuranceTv);
        payedTip = (TextView) findViewById(R.id.payedTip);
        payedWaitFeeView = findViewById(R.id.payedWaitFeeView);
        payedTipView = findViewById(R.id.payedTipView);
        commissionView = findViewById(R.id.commissionView);
        insuranceView = findViewById(R.id.insuranceView);
        payedTransportFeeView = findViewById(R.id.payedTransportFeeView);
        payedIntro = (TextView) findViewById(R.id.payedIntro);
        // The intro string resource holds HTML markup, which fromHtml renders as styled text.
        payedIntro.setText(Html.fromHtml(getResources().getString(
                R.string.PaySuccessTableOne)));
        scanPayTotal = (TextView) findViewById(R.id.scanPayTotal);
        refresh = (TextView) findViewById(R.id.refresh);
        scanWaitAmount = (TextView) findViewById(R.id.scanWaitAmount);
        scanWaitFeeView = findViewById(R.id.scanWaitFeeView);
        scanIcon = (ImageView) findViewById(R.id.scanIcon);
        // A manual refresh sets the toast flag and reloads with the current mode. In scan mode
        // this also regenerates the QR code and restarts polling.
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isClickRefesh = true;
                amountdetail(mPayType);
            }
        });

        // The first load comes last, because its callbacks write to the views found above.
        amountdetail(mPayType);

    }

    /**
     * Shows one of three panels and fills it from the data of the current mode. A row is hidden
     * when its amount is 0. Values are joined to the 元 unit by plain string concatenation, with no
     * rounding or formatting. A mode outside 1, 3, 6, 7 and 8 leaves the screen unchanged.
     */
    private void setPayView() {
        if (mPayType == 3) {//已经付款的 0元先吧
            tvTitle.setText("账单详情");
            ivBack.setVisibility(View.VISIBLE);
            confirm.setText("完成");
            confirm.setVisibility(View.VISIBLE);
            payedView.setVisibility(View.VISIBLE);
            cashPayView.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
            // Mode 3 reads every amount from payedModel, so a type-3 reply must have been parsed
            // first.
            payedTotal.setText(payedModel.getTotalAmount() + "元");
            if (payedModel.getRewardAmount() != 0) {
                payedPlatformReward.setText(payedModel.getRewardAmount() + "元");
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }
            if (payedModel.getNightAmount() != 0) {
                payedNightAmount.setText(payedModel.getNightAmount() + "元");
            } else {
                payedNightAmountView.setVisibility(View.GONE);
            }

            if (payedModel.getWaitAmount() != 0) {
                payedWaitFee.setText(payedModel.getWaitAmount() + "元");
            } else {
                payedWaitFeeView.setVisibility(View.GONE);
            }

            if (payedModel.getBaseAmount() != 0) {
                payedTransportFee.setText(payedModel.getBaseAmount() + "元");
            } else {
                payedTransportFeeView.setVisibility(View.GONE);
            }

            if (payedModel.getTip() != 0) {
                payedTip.setText(payedModel.getTip() + "元");
            } else {
                payedTipView.setVisibility(View.GONE);
            }

            if (payedModel.getCommission() != 0) {
                // The paid panel shows commission and insurance as deductions with a leading
                // minus; the cash panel shows them unsigned.
                commissionTv.setText("-" + payedModel.getCommission()
                        + "元");
            } else {
                commissionView.setVisibility(View.GONE);
            }

            if (payedModel.getInsurance() != 0) {
                insuranceTv.setText("-" + payedModel.getInsurance()
                        + "元");
            } else {
                insuranceView.setVisibility(View.GONE);
            }

        } else if (mPayType == 1) {//1为现金
            tvRight.setText("改微信支付");
            tvRight.setVisibility(View.VISIBLE);
            tvTitle.setText("现金支付");
            confirm.setText("完成");
            confirm.setVisibility(View.VISIBLE);
            cashPayView.setVisibility(View.VISIBLE);
            payedView.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);

            // Cash mode overwrites the shared waitAmount with the cash reply's value.
            waitAmount = crashModel.getWaitAmount();
            // Cash to collect is base plus night plus tip plus wait. The inner parentheses make
            // this a numeric sum before it is joined to the label. Example: 50, 10, 5 and 3 give
            // 68.
            cashMoney.setText("现金"
                    + (crashModel.getBaseAmount()
                    + crashModel.getNightAmount() + crashModel.getTip() + crashModel
                    .getWaitAmount()));
            // The total also adds the platform reward, and the numeric operands come first, so the
            // sum is computed before "元" is joined. Example: the amounts above plus a reward of 2
            // give 70.
            cashTotal.setText(crashModel.getBaseAmount() + crashModel.getNightAmount() + crashModel.getRewardAmount() + crashModel.getTip() + crashModel
                    .getWaitAmount() + "元");
            cashTransportFee.setText(crashModel.getBaseAmount() + "元");
            cashTip.setText(crashModel.getTip() + "元");
            if (crashModel.getRewardAmount() != 0) {
                cashPlatformReward.setText(crashModel.getRewardAmount() + "元");
            } else {
                cashPlatformRewardView.setVisibility(View.GONE);
            }
            if (crashModel.getNightAmount() != 0) {
                cashNightAmount.setText(crashModel.getNightAmount() + "元");
            } else {
                cashNightAmountView.setVisibility(View.GONE);
            }

            if (crashModel.getWaitAmount() != 0) {
                cashWaitFee.setText(crashModel.getWaitAmount() + "元");
            } else {
                cashWaitFeeView.setVisibility(View.GONE);
            }

            if (crashModel.getTip() != 0) {
                cashTip.setText(crashModel.getTip() + "元");
            } else {
                cashTipView.setVisibility(View.GONE);
            }

            if (crashModel.getInsurance() != 0) {
                cashInsurance.setText(crashModel.getInsurance() + "元");
            } else {
                cashInsuranceView.setVisibility(View.GONE);
            }

            if (crashModel.getCommission() != 0) {
                cashCommission.setText(crashModel.getCommission() + "元");
            } else {
                cashCommissionView.setVisibility(View.GONE);
            }

        } else if (mPayType == 6) {//6代表微信支付
            tvRight.setText("改收现金");
            tvRight.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.GONE);
            tvTitle.setText("扫码收款");
            // The wait amount is formatted into the waitDetail string template, then rendered as
            // HTML.
            scanWaitAmount.setText(Html.fromHtml(getString(R.string.waitDetail, scanModel.getWaitAmount())));
            waitAmount = scanModel.getWaitAmount();
            scanView.setVisibility(View.VISIBLE);
            cashPayView.setVisibility(View.GONE);
            payedView.setVisibility(View.GONE);
            scanPayTotal.setText("￥" + scanModel.getPayAmount());
            // Every time scan mode is drawn, a new QR code is fetched, which restarts the payment
            // poll.
            getWXPayUrl();
        } else if (mPayType == 7) {//收现金完成
            tvTitle.setText("账单详情");
            ivBack.setVisibility(View.VISIBLE);
            confirm.setText("完成");
            tvRight.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
            payedView.setVisibility(View.VISIBLE);
            cashPayView.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);

            payedTotal.setText(totalAmount + "元");
            if (nightAmount != 0) {
                payedNightAmount.setText(nightAmount + "元");
            } else {
                payedNightAmountView.setVisibility(View.GONE);
            }

            if (rewardAmount != 0) {
                payedPlatformReward.setText(rewardAmount + "元");
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }

            if (waitAmount != 0) {
                payedWaitFee.setText(waitAmount + "元");
            } else {
                payedWaitFeeView.setVisibility(View.GONE);
            }

            if (baseAmount != 0) {
                payedTransportFee.setText(baseAmount + "元");
            } else {
                payedTransportFeeView.setVisibility(View.GONE);
            }

            if (tipAmount != 0) {
                payedTip.setText(tipAmount + "元");
            } else {
                payedTipView.setVisibility(View.GONE);
            }


            if (payedModel.getCommission() != 0) {
                commissionTv.setText("-" + payedModel.getCommission()
                        + "元");
            } else {
                commissionView.setVisibility(View.GONE);
            }

            if (payedModel.getInsurance() != 0) {
                insuranceTv.setText("-" + payedModel.getInsurance()
                        + "元");
            } else {
                insuranceView.setVisibility(View.GONE);
            }
        } else if (mPayType == 8) {//0元先完成

            tvTitle.setText("账单详情");
            ivBack.setVisibility(View.VISIBLE);
            confirm.setText("完成");
            tvRight.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
            payedView.setVisibility(View.VISIBLE);
            cashPayView.setVisibility(View.GONE);
            scanView.setVisibility(View.GONE);
            payedTotal.setText(totalAmount + "元");
            if (nightAmount != 0) {
                payedNightAmount.setText(nightAmount + "元");
            } else {
                payedNightAmountView.setVisibility(View.GONE);
            }

            if (rewardAmount != 0) {
                payedPlatformReward.setText(rewardAmount + "元");
            } else {
                payedPlatformRewardView.setVisibility(View.GONE);
            }

            if (waitAmount != 0) {
                payedWaitFee.setText(waitAmount + "元");
            } else {
                payedWaitFeeView.setVisibility(View.GONE);
            }

            if (baseAmount != 0) {
                payedTransportFee.setText(baseAmount + "元");
            } else {
                payedTransportFeeView.setVisibility(View.GONE);
            }

            if (tipAmount != 0) {
                payedTip.setText(tipAmount + "元");
            } else {
                payedTipView.setVisibility(View.GONE);
            }

            if (commission != 0) {
                commissionTv.setText("-" + commission
                        + "元");
            } else {
                commissionView.setVisibility(View.GONE);
            }

            if (insurance != 0) {
                insuranceTv.setText("-" + insurance
                        + "元");
            } else {
                insuranceView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the wait-fee edit dialog.
     */
    public void modify(View view) {// 更改费用
        dialog();
    }

    /**
     * The positive listener only dismisses; the entered value is applied from the negative
     * listener. Empty input just closes the dialog. Input that is not a number leaves the dialog
     * open and does nothing.
     */
    private void dialog() {
        dialog = new CustomDialog(this);
        final EditText editText = (EditText) dialog.getEditText();

        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = editText.getText().toString();
                if (temp == null || "".equals(temp)) {
                    dialog.dismiss();
                } else {
                    double value;
                    try {
                        value = Double.parseDouble(temp);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The fee may only be lowered to at most waitFee. Example: with waitFee 20,
                    // entering 15 sends 15 and closes the dialog. Entering 25 shows a toast and
                    // keeps the dialog open.
                    if (value <= waitFee) {
                        changewaitfee(value);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(activity, "金额不能大于平台算出的等候费", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * Fetches the payment URL for the order and turns it into a QR image. tempNotPay goes as a
     * parameter.
     */
    private void getWXPayUrl() {
        AjaxParams params = new AjaxParams();
        params.put("tempNotPay", tempNotPay+"");
        // Example: the path ending ".../wxpayurl/orderNum" with order "A1" becomes
        // ".../wxpayurl/A1".
        String url = getQrcode4wxpay.replace("orderNum", orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jobj.optInt("code") == 2000000) {
                    JSONObject date = jobj.optJSONObject("data");
                    final String url = date.optString("url");
                    creatCodeByUrl(url);
                } else {
                    LogUtil.d(TAG, "扫码1");
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

    /**
     * 获得文件根目录
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Writes an 800 by 800 QR image for the URL to a file named by the current millisecond, so
     * each refresh produces a new file.
     */
    private void creatCodeByUrl(final String url) {
        final String filePath = getFileRoot(PayViewActivity.this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
        // The image is rendered off the main thread, and the view is updated only inside
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final boolean value = QRCodeUtil.createQRImage(url, 800, 800, null,
                        filePath);
                // If image creation fails, nothing is shown and polling does not start.
                if (value) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = BitmapFactory.decodeFile(filePath);
                            scanIcon.setImageBitmap(bmp);
                            // Queries the payment status once right away. The timer is cancelled
                            // before it starts, so a refresh restarts the countdown instead of
                            // running a second copy.
                            getPayCallBack(); //之后每秒查询一次结果
                            downTimer.cancel();
                            downTimer.start();
                        }
                    });
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {//防止内存泄漏
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the driver has to leave through the screen's own buttons.
        // Other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)//屏蔽返回键
        {
            return true;
        }
        return false;
    }

    /**
     * Created with the instance, before onCreate, so it exists whenever creatCodeByUrl starts it.
     * It is given the current time and a 1000 interval, and each tick polls the payment status.
     */
    CountDownTimerUtil downTimer = new CountDownTimerUtil(System.currentTimeMillis(), 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            // Stops polling once the activity is finishing, so ticks that are already scheduled do
            // not send requests.
            if (PayViewActivity.this.isFinishing()) {
                downTimer.cancel();
                return;
            }

            getPayCallBack();

        }

        @Override
        public void onFinish() {

            downTimer.cancel();

        }

    };

    /**
     * One poll of the QR payment status. A true status stops the timer and reloads the bill as
     * type 6, which shows the paid view when the server reports isPay. A false or missing status
     * keeps polling.
     */
    private void getPayCallBack() {

        AjaxParams params = new AjaxParams();

        String url = queryQrcodePayStatus.replace("orderNum", orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jobj;
                try {
                    jobj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (jobj.optInt("code") == 2000000) {
                    JSONObject data = jobj.optJSONObject("data");
                    boolean payStatus = data.optBoolean("status");
                    //APP端查询微信支付结果位true则要进入支付成功页面
                    if(payStatus){
                        downTimer.cancel();
                        amountdetail(6);
                    }
                } else {
                    // Any error code or network failure stops polling. Polling resumes only when a
                    // new QR code is generated, for example through refresh.
                    downTimer.cancel();
                    LogUtil.d(TAG, "扫码2");
                    Toast.makeText(activity, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                downTimer.cancel();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

}
