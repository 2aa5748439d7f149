/*
 * Shows the driver's payment breakdown for one order and moves the order on once payment is
 * settled. onCreate reads the order number from the intent and binds the views, which starts
 * driverIncome; that call fetches the fee breakdown and setPayView renders it. Meanwhile
 * getPayCallBack checks payment status at once and again on each downTimer tick. Polling stops
 * when a paid result opens the next screen, a non-success code arrives or a request fails. The
 * confirm button chooses between depart and cashpaycomplete using payer and status, which
 * driverIncome fills in, so confirm and call depend on that response having arrived.
 */
package com.belredor.deliverydriver.ui.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.belredor.deliverydriver.model.FinishOrderPayedActivityEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.view.MyPopupWindow;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

public class OrderPayedActivity extends BaseActivity {
    private PayedModel payedModel;
    private View showView;
    private boolean isOrderList=false;
    private boolean isLoadReturnImg=false;
    private boolean isPay;
    /**
     * Every endpoint is built on Config.namesPaceNew. Here only driverIncome and payStatus are
     * fetched with GET, depart and cashpaycomplete are POSTed, and waitingffeeUrl is finished by
     * appending the order number.
     */
    private String driverIncome = Config.namesPaceNew + "/v310/order/driverIncome";
    private String payStatus = Config.namesPaceNew + "/v310/order/payStatus";
    private String changewaitfee = Config.namesPaceNew + "/v230/order/changewaitfee";
    private String depart = Config.namesPaceNew + "/v230/order/driver/depart";
    private String waitingffeeUrl=Config.namesPaceNew+"/v230/order/waitingffee?orderNum=";
    private String cashpaycomplete = Config.namesPaceNew + "/v230/order/driver/cashpaycomplete";
    private String changepayer = Config.namesPaceNew + "/v230/order/changepayer";
    private Alert2Dialog alertDialog;
    private String queryQrcodePayStatus = Config.namesPaceNew + "/v222/pay/wxpaystatus/orderNum";
    private String getQrcode4wxpay = Config.namesPaceNew + "/v222/pay/wxpayurl/orderNum";
    /**
     * Set by driverIncome and compared with 1 and 2. confirm sends payer 2 straight to
     * cashpaycomplete, and setPayView gives payer 1 one label and every other value the other
     * label.
     */
    private int payer;
    private String senderTel;
    private String senderName;
    private DriverIncomeModel driverIncomeModel;
    /**
     * Comes from driverIncome and, in isPayView mode, is overwritten by the intent's payType
     * inside setPayView. The values 1, 3 and 6 select the cash, balance and wx income fields, and
     * cashpaycomplete also checks for 7 and 8.
     */
    private int mPayType;
    private String TAG = "PayViewActivity";
    /**
     * When true the page only displays a settled bill. A paid poll result does not navigate away,
     * and the pay type and subsidy amounts come from intent extras instead of the server.
     */
    private boolean isPayView = false;
    private boolean isClickRefesh= false;
    private boolean tempNotPay =false;
    private double nightAmount;//night dispatch fee
    private double commission;//commission fee
    private double wxPayRewardAmount;//platform subsidy for WeChat payment
    private double payAmount;//amount for the chosen payment method
    private double balancePayIncome;//driver's total income for balance payment
    private double cashPayRewardAmount;//platform subsidy for cash payment
    private double balancePayRewardAmount;//platform subsidy for balance payment
    private double tollAmount;//highway
    private double parkAmount;//parking fee
    private double tipAmount;
    private double rewardAmount;
    private double truckageAmount;
    private double totalAmount;
    private double waitAmount;
    private double overDistanceAmount;
    /**
     * Server order status. A value of 13 or more makes confirm complete the payment rather than
     * depart, and 7 sends the alert dialog's button to TransportActivity.
     */
    private int status;
    /**
     * Taken from the intent extra "id" and sent with every request and with every screen this page
     * opens. It is null if the extra is missing.
     */
    private String orderNum;
    /**
     * Shared by confirm and call, so the 2000 ms window covers both buttons together. For example,
     * confirm at t=10000 followed by call at t=11500 ignores the call, because 1500 < 2000.
     */
    private long lastClickTime;//time of the last click
    private static final int MIN_CLICK_INTERVAL = 2000;//minimum interval between two clicks
    private TextView detail,dontPay,refresh,payerTv,payTypeTv,tvSafe,payedAmountTv,startPriceTv,overDistanceAmountTv,
            cashMoney,cashNightAmount,cashPlatformReward,cashCommission,cashTotal,cashTip,cashTransportFee,cashWaitFee,cashInsurance
            ,insuranceTv,payedTransportFee,payedWaitFee,payedNightAmount,commissionTv,payedPlatformReward,parkAmountTv,payedTip,
            tollAmountTv,scanWaitAmount,scanPayTotal,truckageAmountTv;
    private View startPriceView,insuranceView,overDistanceAmountView,scanWaitFeeView,truckageAmountView,topView,
            cashWaitFeeView,cashInsuranceView,commissionView,callView,parkAmountView,payedTipView,
            cashTipView,cashPlatformRewardView,cashNightAmountView,cashCommissionView,payedPlatformRewardView,payedNightAmountView,payedWaitFeeView;
    private ImageView scanIcon;
    private SPTipHelper spTip;
    private MyPopupWindow mypop;
    /**
     * Always prints two decimals, so 3 becomes "3.00" and 12.5 becomes "12.50". Every amount row
     * goes through it.
     */
    DecimalFormat df = new DecimalFormat("0.00");
    private HighLight mHightLight;
    private ScanModel scanModel;
    private MainModelNew model;
    private CashModel crashModel;
    private SPHelper sp;
    private double startPrice;
    private View tollAmountView;
    private double baseAmount;
    private double insurance;
    private double waitFee;

    // polls the payment status once per second
    CountDownTimerUtil downTimer = new CountDownTimerUtil(System.currentTimeMillis(), 1000) {
        // Each tick sends another independent payStatus request without waiting for the previous
        // one to answer.
        @Override
        public void onTick(long todayTimeStamp) {
            //stop polling once the page is closing
            if (OrderPayedActivity.this.isFinishing()) {
                downTimer.cancel();
            } else {
                getPayCallBack();
            }
        }

        // Cancels the timer here as well, so it cannot keep running once it has finished.
        @Override
        public void onFinish() {
            downTimer.cancel();
        }
    };

    /**
     * The order of these steps matters. initData must set orderNum before initView, because
     * initView ends by calling driverIncome, which sends orderNum. getPayCallBack runs once before
     * the timer starts, so the status is checked without waiting for the first tick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.order_payed_activity);
        EventBus.getDefault().register(this);
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
initData();
        initView();
        getPayCallBack();
        downTimer.start();
    }

    /**
     * If an extra is missing, orderNum is left null and isPayView false.
     */
    private void initData() {
        orderNum = getIntent().getStringExtra("id");
        isPayView = getIntent().getBooleanExtra("isPayView",false);
    }

    /**
     * Posted by depart and by doFinish. Because this class is itself registered, it can receive
     * its own post. With no thread mode given, EventBus runs this on the posting thread.
     */
    @Subscribe
    public void onEventMainThread(FinishOrderPayedActivityEvent event) {
        finish();
    }

    /**
     * Sends a GET of payStatus with orderNum. The success code 2000000 may move on to
     * PayViewActivity2. Any other code or a network failure cancels downTimer, so a single failed
     * poll ends polling for the rest of the page's life.
     */
    private void getPayCallBack() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum",orderNum);
        FinalHttp.fp.get(payStatus, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    // On an unparsable body it only returns, without cancelling, so later ticks
                    // try again.
                    e.printStackTrace();
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject object = json.optJSONObject("data");
                    // Opened as the details of a paid bill (isPayView), the page stays.
                    if(object.optBoolean("isPay") && !isFinishing() && !isPayView) {
                        downTimer.cancel();
                        // Passes on the server's payType and payer, so the next screen uses the
                        // confirmed values rather than this page's fields.
                        Intent intent = new Intent(OrderPayedActivity.this,PayViewActivity2.class);
                        intent.putExtra("id",orderNum);
                        intent.putExtra("payType",object.optInt("payType"));
                        intent.putExtra("payer",object.optInt("payer"));
                        startActivity(intent);
                        finish();
                        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                        finish();
                    }
                }else {
                    downTimer.cancel();
                    LogUtil.d(TAG,"\u626b\u78012");
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                downTimer.cancel();
                Toast.makeText(activity, "\u7f51\u7edc\u6709\u8bef", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }



    /**
     * POSTs the stored account and coordinates, with empty strings when absent, plus orderNum and
     * mPayType, which driverIncome has set. If the server reports isWxPay it shows the alert
     * dialog, otherwise it opens TransportActivity.
     */
    private void depart() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("payType", "" + mPayType);
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));
        FinalHttp.fp.post(depart, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject object = (JSONObject)json.optJSONObject("data");
                    // A response with no isWxPay key counts as false and goes down the
                    // TransportActivity path.
                    boolean isWxPay = object.has("isWxPay")? object.optBoolean("isWxPay", false):false;
                    if (isWxPay){
                        showAlertDialog("\u6e29\u99a8\u63d0\u793a","\u8d27\u4e3b\u5df2\u5fae\u4fe1\u652f\u4ed8\uff0c\u8bf7\u4e0e\u8d27\u4e3b\u6838\u5b9e\u3002");
                    } else {
                        Intent intent = new Intent(OrderPayedActivity.this,TransportActivity.class);
                        intent.putExtra("id",orderNum);
                        startActivity(intent);
                        finish();
                        // Posted after finish() so that any other registered instance of this page
                        // closes as well. The refresh event carries the "ongoing" tag.
                        EventBus.getDefault().post(new FinishOrderPayedActivityEvent());
                        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                    }
                }else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                Toast.makeText(activity, "\u7f51\u7edc\u6709\u8bef", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Shows the loading indicator and GETs the income breakdown. dismissLoading runs first in both
     * callbacks, so a body that fails to parse still hides the indicator. On success it copies the
     * model's values into fields and then calls setPayView.
     */
    private void driverIncome() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum",orderNum );
        showLoading();
        FinalHttp.fp.get(driverIncome, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject object = (JSONObject)json.optJSONObject("data");
                        Gson gson = new Gson();
                        // Gson maps the "data" object, read back as a string, into
                        // DriverIncomeModel, and later reads go through that model.
                        driverIncomeModel = gson.fromJson(json.optString("data"), com.belredor.deliverydriver.data.DriverIncomeModel.class);
                        senderTel = driverIncomeModel.getOwnerAccount();
                        payer = driverIncomeModel.getPayer();
                        status = driverIncomeModel.getStatus();
                        mPayType = driverIncomeModel.getPayType();
                        tvTitle.setText("\u6536\u6b3e\u660e\u7ec6");
                        balancePayIncome = driverIncomeModel.getBalancePayIncome();
                        balancePayRewardAmount = driverIncomeModel.getBalancePayReward();
                        nightAmount = driverIncomeModel.getNightAmount();
                        tollAmount = driverIncomeModel.getTollAmount();
                        rewardAmount = driverIncomeModel.getTruckageAmount();
                        commission = driverIncomeModel.getCommission();
                        waitAmount = driverIncomeModel.getWaitFee();
                baseAmount = driverIncomeModel.getBaseAmount();
                tipAmount = driverIncomeModel.getTip();
                insurance = driverIncomeModel.getInsurance();
                totalAmount = driverIncomeModel.getTollAmount();
                parkAmount = driverIncomeModel.getParkAmount();
                truckageAmount = driverIncomeModel.getTruckageAmount();
                startPrice = driverIncomeModel.getStartPrice();
                overDistanceAmount = driverIncomeModel.getOverDistanceAmount();
                // In isPayView mode the subsidies come from intent extras and default to 0.0. A
                // zero subsidy hides the platform-subsidy row in setPayView.
                if (isPayView){
                    balancePayRewardAmount =getIntent().getDoubleExtra("balancePayReward",0.0);
                    cashPayRewardAmount =getIntent().getDoubleExtra("cashPayReward",0.0);
                    wxPayRewardAmount =getIntent().getDoubleExtra("wxPayReward",0.0);
                } else {
                    balancePayRewardAmount =driverIncomeModel.getBalancePayReward();
                    cashPayRewardAmount =driverIncomeModel.getCashPayReward();
                    wxPayRewardAmount =driverIncomeModel.getWxPayReward();
                }
                // Must run after driverIncomeModel is assigned, because setPayView reads the
                // income getters directly from it.
                setPayView();
                } else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                Toast.makeText(activity, "\u7f51\u7edc\u6709\u8bef", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }
    /**
     * Shows a dialog with only the right button. Its callback branches on status: 7 opens
     * TransportActivity, and any other value opens ServerSuccessActivity with payType fixed at 6.
     */
    public void showAlertDialog(String title,String tip) {
        alertDialog = new Alert2Dialog(this, title,tip);
        alertDialog.setRightBtnText("\u6211\u77e5\u9053\u4e86");
        alertDialog.setLeftBtnGone();
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                if (status == 7){
                    Intent intent = new Intent(OrderPayedActivity.this,TransportActivity.class);
                    intent.putExtra("id",orderNum);
                    startActivity(intent);
                    finish();
                    EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                } else {
                    Intent intent1 = new Intent(OrderPayedActivity.this, ServerSuccessActivity.class);
                    intent1.putExtra("senderName", senderName);
                    intent1.putExtra("senderTel", senderTel);
                    intent1.putExtra("orderNum", orderNum);
                    intent1.putExtra("payType", 6);
                    intent1.putExtra("isPay", isPay);
                    intent1.putExtra("isLoadReturnImg", isLoadReturnImg);
                    startActivity(intent1);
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
     * POSTs orderNum with payType fixed at "1", whatever mPayType is. What happens next depends on
     * isWxPay, mPayType, payer and status.
     */
    private void cashpaycomplete() {
        AjaxParams params = new AjaxParams();
        params.put("orderNum",orderNum);
        params.put("payType","1");
        showLoading();
        FinalHttp.fp.post(cashpaycomplete, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject object = (JSONObject)json.optJSONObject("data");
                    boolean isWxPay = object.has("isWxPay")? object.optBoolean("isWxPay", false):false;
                    // For example, isWxPay true with mPayType 8 skips the dialog and goes straight
                    // to the navigation below.
                    if (isWxPay && mPayType != 8 && mPayType != 7){
                        showAlertDialog("\u6e29\u99a8\u63d0\u793a","\u8d27\u4e3b\u5df2\u5fae\u4fe1\u652f\u4ed8\uff0c\u8bf7\u4e0e\u8d27\u4e3b\u6838\u5b9e\u3002");
                    } else {
                        // When payer is 1 and status is below 13, say 10, nothing opens. The
                        // loading indicator is already dismissed and the page stays.
                        if (payer == 1){//paid on shipment
                            if (status >= 13){
                                Intent intent = new Intent(OrderPayedActivity.this, ServerSuccessActivity.class);
                                intent.putExtra("senderName", senderName);
                                intent.putExtra("senderTel", senderTel);
                                intent.putExtra("orderNum", orderNum);
                                intent.putExtra("isPay", true);
                                intent.putExtra("payType",1);
                                intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Intent intent = new Intent(OrderPayedActivity.this, ServerSuccessActivity.class);
                            intent.putExtra("senderName", senderName);
                            intent.putExtra("senderTel", senderTel);
                            intent.putExtra("orderNum", orderNum);
                            intent.putExtra("isPay", true);
                            intent.putExtra("payType",1);
                            intent.putExtra("isLoadReturnImg", isLoadReturnImg);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(activity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable t) {
                dismissLoading();
                Toast.makeText(activity, "\u7f51\u7edc\u6709\u8bef", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }



    /**
     * The order number is appended to a URL that ends in "orderNum=", so it becomes that query
     * parameter's value.
     */
    public void waitFeeIntro(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "\u7b49\u5019\u8d39");
        intent.putExtra("url", waitingffeeUrl + orderNum);
        startActivity(intent);
    }

    /**
     * Drops taps that come within MIN_CLICK_INTERVAL of the previous one. Otherwise it chooses the
     * request: payer 2 always completes the payment; any other payer completes only when status is
     * 13 or more (status 13 completes, status 9 departs).
     */
    public void confirm(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_CLICK_INTERVAL){
            LogUtil.d(TAG,"\u8fde\u7eed\u70b9\u51fb\u8fdb\u6765");
            return;
        }
        lastClickTime = currentTime;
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

    /**
     * Posts five events, the close-other-instances event first, and only then lets the base class
     * finish.
     */
    @Override
    protected void doFinish() {
        EventBus.getDefault().post(new FinishOrderPayedActivityEvent());
        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
        EventBus.getDefault().post(new setCurrentEvent(0));
        EventBus.getDefault().post(new ClickHasOrderEvent());
        EventBus.getDefault().post(new ClickEvent(0));
        super.doFinish();
    }

    /**
     * driverIncome is called last so that the response is handled only after every view that
     * setPayView touches has been looked up.
     */
    private void initView() {
        payedPlatformReward = (TextView) findViewById(R.id.payedPlatformReward);
        payedNightAmount = (TextView) findViewById(R.id.payedNightAmount);
        payedPlatformRewardView = (View) findViewById(R.id.payedPlatformRewardView);
        payedNightAmountView = (View) findViewById(R.id.payedNightAmountView);
        tollAmountView = (View) findViewById(R.id.tollAmountView);
        payedTransportFee = (TextView) findViewById(R.id.payedTransportFee);
        payedWaitFee = (TextView) findViewById(R.id.payedWaitFee);
        commissionTv = (TextView) findViewById(R.id.commissionTv);
        startPriceTv = (TextView) findViewById(R.id.startPriceTv);
        overDistanceAmountTv = (TextView) findViewById(R.id.overDistanceAmountTv);
        insuranceTv = (TextView) findViewById(R.id.insuranceTv);
        payedTip = (TextView) findViewById(R.id.payedTip);
        payedWaitFeeView = (View) findViewById(R.id.payedWaitFeeView);
        overDistanceAmountView = (View) findViewById(R.id.overDistanceAmountView);
        startPriceView = (View) findViewById(R.id.startPriceView);
        topView = findViewById(R.id.topView);
        callView = findViewById(R.id.callView);
        showView = findViewById(R.id.showView);
        commissionView = findViewById(R.id.commissionView);
        parkAmountView = findViewById(R.id.parkAmountView);
        truckageAmountView = findViewById(R.id.truckageAmountView);
        parkAmountTv = (TextView) findViewById(R.id.parkAmount);
        payedAmountTv = (TextView) findViewById(R.id.payedAmountTv);
        truckageAmountTv = (TextView) findViewById(R.id.truckageAmount);
        tollAmountTv = (TextView) findViewById(R.id.tollAmountTv);
        payTypeTv = (TextView) findViewById(R.id.payType);
        payerTv = (TextView) findViewById(R.id.payer);
        insuranceView = findViewById(R.id.insuranceView);
        payedTipView = findViewById(R.id.payedTipView);
        tvSafe = (TextView) findViewById(R.id.tvSafe);
        driverIncome();
    }

    /**
     * Runs once for each driverIncome success. A row hidden here is never made visible again,
     * except the insurance row in the type-1 branch below.
     */
    private void setPayView() {
        tvTitle.setText("\u6536\u6b3e\u660e\u7ec6");

        // Visibility of topView and callView is decided from the server's pay type, before the
        // isPayView override just below.
        if (mPayType == 3 ) {
            topView.setVisibility(View.VISIBLE);
            callView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            callView.setVisibility(View.INVISIBLE);
        }
        if (isPayView)
            mPayType = getIntent().getIntExtra("payType",1);
        // Only 1 and 3 have their own labels; 6, 7, 8 and any other value get the third label.
        payTypeTv.setText(mPayType == 1 ? "(\u73b0\u91d1\u652f\u4ed8)" : (mPayType == 3 ? "(\u4f59\u989d\u652f\u4ed8)" : "(\u5fae\u4fe1\u652f\u4ed8)"));
        LogUtil.d(TAG,payTypeTv.getText().toString());
        payerTv.setText(payer == 1 ? "\u53d1\u8d27\u65f6\u4ed8\u6b3e" : "\u6536\u8d27\u65f6\u4ed8\u6b3e");
        ivBack.setVisibility(View.VISIBLE);
        // Only types 1, 3 and 6 fill in the amount and subsidy rows. Any other type leaves both
        // rows as the layout defines them.
        if (mPayType == 1) {
            payedAmountTv.setText(driverIncomeModel.getCashPayIncome() + "\u5143");
            if (cashPayRewardAmount != 0)
                payedPlatformReward.setText("\uffe5" + df.format(cashPayRewardAmount));
            else payedPlatformRewardView.setVisibility(View.GONE);
            // Replaces the text set two lines above with the currency prefix and the two-decimal
            // format, so only this value stays on screen.
            payedAmountTv.setText("\uffe5" + df.format(driverIncomeModel.getCashPayIncome()));
        } else if (mPayType == 3) {
            payedAmountTv.setText(driverIncomeModel.getBalancePayIncome() + "\u5143");
            if (balancePayRewardAmount != 0)
                payedPlatformReward.setText("\uffe5" + df.format(balancePayRewardAmount));
            else payedPlatformRewardView.setVisibility(View.GONE);
            payedAmountTv.setText("\uffe5" + df.format(driverIncomeModel.getBalancePayIncome()));
        } else if (mPayType == 6) {
            payedAmountTv.setText(driverIncomeModel.getWxPayIncome() + "\u5143");
            if (wxPayRewardAmount != 0)
                payedPlatformReward.setText("\uffe5" + df.format(wxPayRewardAmount));
            else payedPlatformRewardView.setVisibility(View.GONE);
            payedAmountTv.setText("\uffe5" + df.format(driverIncomeModel.getWxPayIncome()));
        }

        // Each amount row below follows the same rule: a non-zero value is shown formatted, and
        // zero hides the whole row.
        if (overDistanceAmount != 0)
            overDistanceAmountTv.setText("\uffe5" + df.format(overDistanceAmount));
        else overDistanceAmountView.setVisibility(View.GONE);
        if (startPrice != 0)
            startPriceTv.setText("\uffe5" + df.format(startPrice));
        else startPriceView.setVisibility(View.GONE);
        if (nightAmount !=0)
            payedNightAmount.setText("\uffe5" + df.format(nightAmount));
        else payedNightAmountView.setVisibility(View.GONE);
        if (tollAmount != 0)
            tollAmountTv.setText("\uffe5" + df.format(tollAmount));
        else tollAmountView.setVisibility(View.GONE);
        if (waitAmount != 0)
            payedWaitFee.setText("\uffe5" + df.format(waitAmount));
        else payedWaitFeeView.setVisibility(View.GONE);
        if (tipAmount != 0)
            payedTip.setText("\uffe5" + df.format(tipAmount));
        else payedTipView.setVisibility(View.GONE);
        // For types other than 1, commission and insurance are shown as deductions with a leading
        // minus sign. For type 1 both rows are hidden.
        if (mPayType != 1){
            if (commission != 0)
                commissionTv.setText("-\uffe5" + df.format(commission));
            else commissionView.setVisibility(View.GONE);
            if (insurance != 0)
                insuranceTv.setText("-\uffe5" + df.format(insurance));
            else insuranceView.setVisibility(View.GONE);
        } else {
            commissionView.setVisibility(View.GONE);
            insuranceView.setVisibility(View.GONE);
        }
        // For type 1 the insurance row is reused for the owner insurance. It is relabelled through
        // tvSafe and shown without a minus sign, and only when that value is above zero.
        if (mPayType == 1){
            if (driverIncomeModel.getOwnerInsurance() > 0) {
                insuranceView.setVisibility(View.VISIBLE);
                tvSafe.setText("\u5b89\u5168\u7ba1\u7406\u670d\u52a1\u8d39");
                insuranceTv.setText("\uffe5" + df.format(driverIncomeModel.getOwnerInsurance()));
            } else {
                insuranceView.setVisibility(View.GONE);
            }
        }
        if (parkAmount != 0)
            parkAmountTv.setText("\uffe5" + df.format(parkAmount));
        else parkAmountView.setVisibility(View.GONE);
        if (truckageAmount != 0)
            truckageAmountTv.setText("\uffe5" + df.format(truckageAmount));
        else truckageAmountView.setVisibility(View.GONE);
        // The content container is made visible only once every row is set. If driverIncome fails,
        // it keeps its layout visibility.
        showView.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the click debounce with confirm. ACTION_DIAL only opens the dialer with senderTel
     * filled in; it does not place the call.
     */
    public void call(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < MIN_CLICK_INTERVAL) {
            LogUtil.d(TAG, "\u8fde\u7eed\u70b9\u51fb\u8fdb\u6765");
            return;
        }
        lastClickTime = currentTime;
        Intent intent =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + senderTel));
        startActivity(intent);
    }


    /**
     * Cancelling here keeps ticks from firing new requests after the page is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        downTimer.cancel();
    }


    /**
     * Returns true for the back key without calling super, so the key is reported as handled.
     * Every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;

    }

}
