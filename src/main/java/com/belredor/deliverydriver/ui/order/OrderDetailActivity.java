/*
 * Shows a delivery driver one order fetched from the server and drives that order's next step from
 * this screen. onCreate binds the views and starts a location request. onResume fetches the order
 * detail, and each successful response is parsed into model and drawn by showDataToView, which
 * picks buttons and visibility from the order status. Clicks go through onClick to server calls
 * (heading to the sender, confirming an assigned order), the dialer, map navigation and follow-up
 * screens, and their results edit model locally before it is drawn again. EventBus events either
 * refetch the order or close the screen.
 */
package com.belredor.deliverydriver.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.PayStatusMode;
import com.belredor.deliverydriver.data.ScannerPayMode;
import com.belredor.deliverydriver.data.SendAddrModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ChangePayEvent;
import com.belredor.deliverydriver.model.FirstEvent;
import com.belredor.deliverydriver.model.GiveupEvent;
import com.belredor.deliverydriver.model.OrderCancelEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.ServerFinishEvent;
import com.belredor.deliverydriver.model.TabChangeEvent;
import com.belredor.deliverydriver.ui.mine.AuthenticateActivity;
import com.belredor.deliverydriver.ui.order.AMapNav.AMapNaviViewActivity;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.utils.TimeUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.File;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

/**
 * Implements AMapLocationListener so the client created in setLocation reports back to
 * onLocationChanged on this activity.
 */
public class OrderDetailActivity extends BaseActivity implements AMapLocationListener {
    private static final String TAG = "OrderDetailActivity";
    private LinearLayout llAddr;

    /**
     * Detail endpoint with a literal orderNum placeholder; sendRequest replaces it and stores the
     * result back into this field, so after the first request the field already holds the real
     * order number.
     */
    private String detailUrl = Config.namesPaceNew + "/v222/order/detail/driver/orderNum";
    private TextView tvTel, tvName, tvOrder, tvPay, tvUse, tvRight, tvGiveup,
            tvCoupon, tvTotal, tvCustom, tvTip, tvType, tvCar, tvRemark, mTerrace;
    private Button btnSure, checkReturn;
    /**
     * userid and orderNum come from preferences and the launch intent in initView. status is the
     * driver's verification status string from preferences, checked against "N", "W" and "I" in
     * setAttestationDialog. It is separate from the order status held in model.
     */
    private String userid, orderNum, status;
    /**
     * The "type" intent extra; values 1 and 2 hide the sender phone row and the per-address phone
     * rows, and turn off the address detail toggle.
     */
    private int type;
    private String getUrl = Config.namesPace + "getOrder.action";
    private Alert2Dialog alertDialog;
    /**
     * Parsed from the last successful detail response and null until one arrives. Each refetch
     * replaces it whole, while onActivityResult and onResume edit its status or comment flag in
     * place.
     */
    private MainModelNew model;
    private SPHelper sp;
    private View left_view, toTrace, safeFeeView, goodsName_view, goodVolumn_view, call_view;
    private View ll_sure;
    private SPTipHelper spTip;
    /**
     * Trace page base URL; the trailing "?" lets callers append query parameters directly.
     */
    private String trace = Config.namesPaceNew + "/v230/order/trace?";
    private Alert2Dialog alertDialog2;
    /**
     * Both keep the orderNum placeholder because setScannerDialogData and getPayCallBack replace
     * it in a local copy, so these fields can be reused.
     */
    private String getAmout4Qrcode = Config.namesPaceNew + "/v222/pay/wxpayamount/orderNum";
    private String queryQrcodePayStatus = Config.namesPaceNew + "/v222/pay/wxpaystatus/orderNum";
    /**
     * Filled by setScannerDialogData and read again when the scanner dialog's confirm button
     * reaches onClick.
     */
    private PayStatusMode payStatusMode;
    private Dialog scannerDialog;
    private double amount;
    private ScannerPayMode scannerPayMode;
    private LinearLayout ll_phone;
    private Activity activity;

    private TextView home_custom, goodVolumn, goodsName, order_tip, serverFeeIntro;
    private double totalIncome;
    private double couponAmount;
    private double reliefAmount;
    private double rewardAmount;
    private double coupon;
    private int couponType;
    private String gotosender = Config.namesPaceNew + "/v230/order/driver/gotosender";
    private TextView safeFee, waitFee, serverFee;
    /**
     * True while a detail request is in flight; the confirm button ignores taps until success or
     * failure clears it.
     */
    private boolean isRequest;
    private String confirmSystemOrderUrl = Config.namesPaceNew + "/v321/order/confirmAssign";
    private TextView otherService_tv;
    private View otherService;
    private View orderTipView, serverFeeView;
    private TextView tvDetailsSafe, parkAmount, truckageAmount, tollAmount;
    private RelativeLayout rlSafe;
    private LinearLayout haveDatalLayout, noHaveDatalLayout;
    private Dialog attestationDialog = null;
    private String mylng = null; //用户所在经度和纬度
    private String mylat = null;
    /**
     * Last position reported by onLocationChanged, kept as strings; all three stay null until an
     * error-free fix arrives.
     */
    private String myAddress = null;
    private AMapLocationClient mLocationClient;
    /**
     * Set in onPause and cleared by the next sendRequest, so the refetch triggered on returning to
     * the screen runs without the loading indicator.
     */
    private boolean isPause = false;
    private HighLight hightLight;

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the location client is stopped before it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.home_detail_activity);
        // The preference helpers must exist before initView, which reads userid and status from
        // sp.
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
        EventBus.getDefault().register(this);
        activity = this;
        initView();
        // Location starts after the views are bound; its first callback fills mylng, mylat and
        // myAddress.
        setLocation();
    }

    /**
     * Pay-type changes and cancellations refetch the order so the amounts and buttons shown follow
     * the server state.
     */
    @Subscribe
    public void onEventMainThread(final ChangePayEvent evt) {
        sendRequest(0);
    }

    @Subscribe
    public void onEventMainThread(final OrderCancelEvent evt) {
        sendRequest(0);
    }

    /**
     * Service completion and tab changes close the screen rather than draw it again.
     */
    @Subscribe
    public void onEventMainThread(final ServerFinishEvent evt) {
        finish();
    }

    @Subscribe
    public void onTabChange(final TabChangeEvent evt) {
        finish();
    }

    /**
     * The "status" int extra from the launch intent; 1 and 17 hide the phone rows the same way
     * type 1 and 2 do.
     */
    private int typeStatus;

    private void initView() {
        // Starts hidden. showDataToView shows it as a reassignment action for status 5 or relabels
        // it as the trace link for 13 and 17, and onClick chooses between the two by status.
        tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setText("申请改派");
        tvRight.setTextSize(16);
        tvRight.setVisibility(View.GONE);
        tvRight.setClickable(true);
        tvRight.setOnClickListener(this);

        tvTitle.setText("订单详情");

        userid = sp.getStringData("userid", "");
        // The order number arrives as the "id" extra and is used in the detail, trace, pickup and
        // payment requests.
        orderNum = getIntent().getStringExtra("id");
        status = sp.getStringData("status", "");
        type = getIntent().getIntExtra("type", 0);
        typeStatus = getIntent().getIntExtra("status", 0);
        tvName = (TextView) findViewById(R.id.home_tv_name);
        home_custom = (TextView) findViewById(R.id.home_custom);
        goodsName = (TextView) findViewById(R.id.goodsName);
        goodVolumn = (TextView) findViewById(R.id.goodVolumn);
        order_tip = (TextView) findViewById(R.id.order_tip);
        serverFeeIntro = (TextView) findViewById(R.id.serverFeeIntro);
        tvTel = (TextView) findViewById(R.id.home_tv_phone);
        tvOrder = (TextView) findViewById(R.id.home_tv_order);
        goodsName_view = findViewById(R.id.goodsName_view);
        goodVolumn_view = findViewById(R.id.goodVolumn_view);
        ll_sure = findViewById(R.id.ll_sure);
        call_view = findViewById(R.id.call_view);
        left_view = findViewById(R.id.left_view);
        tvPay = (TextView) findViewById(R.id.home_tv_pay);
        tvUse = (TextView) findViewById(R.id.home_tv_usedate);
        llAddr = (LinearLayout) findViewById(R.id.ll_addr);
        tvCoupon = (TextView) findViewById(R.id.home_tv_coupon);
        tvTotal = (TextView) findViewById(R.id.home_tv_total);
        tvCustom = (TextView) findViewById(R.id.home_tv_custom);
        tvTip = (TextView) findViewById(R.id.home_tv_platform);
        tvType = (TextView) findViewById(R.id.home_tv_type);
        toTrace = findViewById(R.id.toTrace);
        tvCar = (TextView) findViewById(R.id.home_tv_car);
        waitFee = (TextView) findViewById(R.id.waitFee);
        serverFee = (TextView) findViewById(R.id.serverFee);
        safeFee = (TextView) findViewById(R.id.safeFee);
        tvRemark = (TextView) findViewById(R.id.sure_tv_remark);
        btnSure = (Button) findViewById(R.id.btn_sure);
        checkReturn = (Button) findViewById(R.id.checkReturn);
        tvGiveup = (TextView) findViewById(R.id.sure_tv_giveup);
        mTerrace = (TextView) findViewById(R.id.mTerrace);
        otherService_tv = (TextView) findViewById(R.id.otherService_tv);
        otherService = findViewById(R.id.otherService);
        orderTipView = findViewById(R.id.orderTipView);
        serverFeeView = findViewById(R.id.serverFeeView);
        safeFeeView = findViewById(R.id.safeFeeView);
        rlSafe = (RelativeLayout) findViewById(R.id.rlSafe);
        tvDetailsSafe = (TextView) findViewById(R.id.tvDetailsSafe);
        parkAmount = (TextView) findViewById(R.id.parkAmount);
        truckageAmount = (TextView) findViewById(R.id.truckageAmount);
        tollAmount = (TextView) findViewById(R.id.tollAmount);
        haveDatalLayout = (LinearLayout) findViewById(R.id.lLayout_haveData);
        noHaveDatalLayout = (LinearLayout) findViewById(R.id.llayout_noHaveData);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        // Sender phone row is hidden when type is 1 or 2 or the status extra is 1 or 17.
        ll_phone.setVisibility(type == 1 || type == 2 || typeStatus == 1 || typeStatus == 17 ? View.GONE : View.VISIBLE);
        // The data layout is shown by default; a 5000100 response in sendRequest swaps it for the
        // empty layout.
        haveDatalLayout.setVisibility(View.VISIBLE);
        noHaveDatalLayout.setVisibility(View.GONE);
        btnSure.setOnClickListener(this);
        tvGiveup.setOnClickListener(this);
        tvTel.setOnClickListener(this);
        serverFeeIntro.setOnClickListener(this);
    }

    @Override
    protected void doFinish() {
        // Before finishing, tells listening screens to refresh; the refresh event carries the list
        // type saved under currentType, or "ongoing" when none is saved.
        EventBus.getDefault().post(new FirstEvent(""));
        EventBus.getDefault().post(new RefreshFragmentEvent(sp.getStringData("currentType", "ongoing")));
        super.doFinish();
    }

    public void toTrace(View view) {
        // Builds the trace URL from the order number and stored account, runs it through the three
        // ApiParamsHelper steps, then loads it in the in-app web view.
        String url = trace + "orderNum=" + orderNum + "&account=" + sp.getStringData("account", "");
        url = ApiParamsHelper.addUserType(url);
        url = ApiParamsHelper.addAuth(url);
        url = ApiParamsHelper.addOrign(url);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "订单轨迹");
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void checkReturn(View view) {
        // Needs a loaded model; showDataToView makes this button visible for status 13 and 17. A
        // non-empty upload image URL opens the viewer, otherwise the upload screen opens with the
        // order number.
        String returnUrl = model.getCompleteUploadImg();
        Intent intent;
        if (returnUrl != null && !"".equals(returnUrl)) {
            intent = new Intent(this, ShowImageActivity.class);
            intent.putExtra("imgUrl", returnUrl);
            startActivity(intent);
        } else {
            intent = new Intent(this, LoadReturnActivity.class);
            intent.putExtra("orderNum", orderNum);
            startActivity(intent);
        }

    }

    @Subscribe
    public void onEventMainThread(final GiveupEvent evt) {
        finish();
    }

    public void showAlertDialog(String title, String message) {
        alertDialog = new Alert2Dialog(this, title, message);
        alertDialog.setLeftBtnText("确定改派");
        alertDialog.setRightBtnText("不改派了");
        // The cancel callback opens GiveupActivity with request code 3; a RESULT_OK there makes
        // onActivityResult set status 1, which draws the grey cancelled button. The call callback
        // only dismisses the dialog.
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {

            @Override
            public void cancel() {
                Intent intent = new Intent(OrderDetailActivity.this, GiveupActivity.class);
                intent.putExtra("id", orderNum);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void call() {

                alertDialog.dismiss();
            }

            @Override
            public void callBack() {

            }
        });
        alertDialog.show();
    }

    private void showDataToView() {
        // Draws model into the views. Each status branch only switches views for its own case and
        // does not reset views set by other branches, so a redraw after a local status change (say
        // 5 to 9) keeps what the earlier draw turned on unless the new branch hides it.
        int status = model.getStatus();
        boolean isReturn = model.isReturn();
        boolean destinationChanged = model.isDestinationChanged();

        if (destinationChanged) {
            toTrace.setVisibility(View.VISIBLE);
        } else {
            toTrace.setVisibility(View.GONE);
        }

        // A returned order overrides every status: the button becomes a grey "已取消" with no
        // listener and the left view is hidden.
        if (isReturn) {
            btnSure.setText("已取消");
            btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
            btnSure.setOnClickListener(null);
            left_view.setVisibility(View.GONE);
            ll_sure.setVisibility(View.VISIBLE);
        } else {
            // Status 5 is the pickup step: the button later triggers gotoSender, and the right
            // title text offers reassignment.
            if (status == 5) {
                tvTitle.setText("确认订单");
                btnSure.setText("前往提货点");
                order_tip.setText(model.getTopDesc());
                orderTipView.setVisibility(View.VISIBLE);
                left_view.setVisibility(View.VISIBLE);
                tvRight.setVisibility(View.VISIBLE);
                ll_sure.setVisibility(View.VISIBLE);
            }

            // Statuses 0, 1 and 3 get the same disabled state as a returned order; status 1 is
            // also what onActivityResult sets after a reassignment.
            if (status == 1 || status == 3 || status == 0) {
                btnSure.setText("已取消");
                btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
                btnSure.setOnClickListener(null);
                left_view.setVisibility(View.GONE);
                ll_sure.setVisibility(View.VISIBLE);
            }
            // For 13 and 17 the order can be rated and a receipt viewed or uploaded, and the call
            // view is hidden.
            if (status == 13 || status == 17) {
                if (status >= 13) {
                    tvRight.setText("订单轨迹");
                    tvRight.setVisibility(View.VISIBLE);
                }
                call_view.setVisibility(View.GONE);
                checkReturn.setVisibility(View.VISIBLE);

                // Once rated, the listener is removed so this button cannot start a second rating.
                if (model.isComment()) {
                    btnSure.setText("已评价");
                    btnSure.setBackgroundColor(getResources().getColor(R.color.color_cecece));
                    btnSure.setOnClickListener(null);
                } else {
                    btnSure.setText("评价");
                }

                if (model.getCompleteUploadImg() != null && !"".equals(model.getCompleteUploadImg())) {
                    checkReturn.setText("查看回单");
                } else {
                    checkReturn.setText("上传回单");
                }

                ll_sure.setVisibility(View.VISIBLE);
            }

            // For 7, 9, 10 and 11 the bottom button bar is hidden.
            if (status == 9 || status == 10 || status == 11) {
                ll_sure.setVisibility(View.GONE);
            }


            if (status == 7) {
                ll_sure.setVisibility(View.GONE);
            }
        }
        tvTel.setOnClickListener(this);

        // Compares against the text "null" as well as null, so a literal "null" from the server
        // shows an empty name.
        if (model.getSenderName() != null && !"null".equals(model.getSenderName())) {
            tvName.setText("货主姓名:" + model.getSenderName());

        } else {
            tvName.setText("货主姓名:");
        }

        goodsName.setText((model.getGoodsName() != null && !"".equals(model.getGoodsName())) ? model.getGoodsName() : "");

        // Volume and weight each appear only when non-empty: volume "3" and weight "1.5" give "3方
        // 1.5吨", weight alone gives "1.5吨", and with neither the row is hidden.
        if ((model.getGoodsVolume() != null && !"".equals(model.getGoodsVolume())) ||
                (model.getGoodsWeight() != null && !"".equals(model.getGoodsWeight()))) {

            goodVolumn.setText(((model.getGoodsVolume() != null && !"".equals(model.getGoodsVolume())) ? (model.getGoodsVolume() + "方" + " ") : "")
                    + ((model.getGoodsWeight() != null && !"".equals(model.getGoodsWeight())) ? (model.getGoodsWeight() + "吨") : ""));

            goodVolumn_view.setVisibility(View.VISIBLE);
        } else {
            goodVolumn_view.setVisibility(View.GONE);
        }

        goodsName_view.setVisibility((model.getGoodsName() != null && !"".equals(model.getGoodsName())) ? View.VISIBLE : View.GONE);

        tvTel.setText(model.getSenderAccount());
        tvOrder.setText("订单编号:" + model.getOrderNum());
        tvPay.setText("发单时间:" + model.getCreateDate());
        if (model.getType() != 1) {// 不是约车
            tvUse.setVisibility(View.GONE);
        } else {
            tvUse.setVisibility(View.VISIBLE);
            tvUse.setText("预约时间:" + TimeUtil.getCaptureData(model.getUseDate()));
        }

        // Rows are rebuilt on every draw. Start gets index 0, waypoints 1..n, and the end gets the
        // child count after those rows, n + 1. onClick relies on this to map a row tag back to an
        // address; with two waypoints the tags are 0, 1, 2 and 3.
        llAddr.removeAllViews();
        addSendAddr(model.getStartAddress(), 0, false);
        if (model.getWayPoints() != null) {
            int size = model.getWayPoints().size();
            for (int i = 0; i < size; i++) {
                addSendAddr(model.getWayPoints().get(i), i + 1, false); // 第几个经停点。
            }
        }
        addSendAddr(model.getEndAddress(), llAddr.getChildCount(), true);
        // "0.00" keeps two decimals, so 12.5 shows as ￥12.50. Commission and insurance appear as
        // deductions with a leading minus, and their rows are hidden when exactly zero.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        tvTotal.setText("￥" + decimalFormat.format(model.getDriverAmount()));
        tvCustom.setText("￥" + decimalFormat.format(model.getBaseAmount()));
        tvCoupon.setText("￥" + decimalFormat.format(model.getCoupon()));
        tvTip.setText("￥" + decimalFormat.format(model.getTip()));
        waitFee.setText("￥" + decimalFormat.format(model.getWaitFee()));
        tollAmount.setText("￥" + decimalFormat.format(model.getTollAmount()));
        parkAmount.setText("￥" + decimalFormat.format(model.getParkAmount()));
        truckageAmount.setText("￥" + decimalFormat.format(model.getTruckageAmount()));
        if (model.getCommission() != 0) {
            serverFeeView.setVisibility(View.VISIBLE);
            serverFee.setText("-￥" + decimalFormat.format(model.getCommission()));
        } else {
            serverFeeView.setVisibility(View.GONE);
        }

        if (model.getInsurance() != 0) {
            safeFeeView.setVisibility(View.VISIBLE);
            safeFee.setText("-￥" + decimalFormat.format(model.getInsurance()));
        } else {
            safeFeeView.setVisibility(View.GONE);
        }
        // The owner insurance row appears only for positive values, and its amount is joined
        // unformatted, so 3.0 shows as ￥3.0.
        rlSafe.setVisibility(model.getOwnerInsurance() > 0 ? View.VISIBLE : View.GONE);
        tvDetailsSafe.setText("￥" + model.getOwnerInsurance());
        tvType.setText(model.getPayTypeName());
        // This first text is always replaced by the branches below. Name and category are joined
        // with a dash when both are non-empty, and without a separator when only one is. The text
        // is empty when both are missing or empty.
        tvCar.setText(model.getCarName() + (model.getCategory() != null ? "-" + model.getCategory() : ""));
        if ((model.getCarName() != null && !"".equals(model.getCarName())) &&
                (model.getCategory() != null && !"".equals(model.getCategory()))) {
            tvCar.setText(((model.getCarName() != null) ? model.getCarName() : "") + "-" + ((model.getCategory() != null) ? model.getCategory() : ""));
        } else if ((model.getCarName() != null && !"".equals(model.getCarName())) ||
                (model.getCategory() != null && !"".equals(model.getCategory()))) {
            tvCar.setText(((model.getCarName() != null) ? model.getCarName() : "") +
                    ((model.getCategory() != null) ? model.getCategory() : ""));
        } else {
            tvCar.setText("");
        }

        mTerrace.setText("￥" + decimalFormat.format(model.getThirdpartyReward()));
        // serviceBasic is searched for the letters R and Z; each one found adds a label, joined by
        // single spaces with the return-money text. For "R" with a return amount of 50.0 the text
        // is "回单  带回款50.0元", the empty middle part leaving two spaces. With an empty service
        // string and no positive return amount the row is hidden.
        String return_receipt_str = model.getServiceBasic() != null && model.getServiceBasic().contains("R") ? "回单" : "";
        String harwork_str = model.getServiceBasic() != null && model.getServiceBasic().contains("Z") ? "协助装卸" : "";
        String backmoney_str = model.getOtherServiceBackmoney() > 0 ? ("带回款" + model.getOtherServiceBackmoney() + "元") : "";
        if ((model.getServiceBasic() != null && !"".equals(model.getServiceBasic())) || model.getOtherServiceBackmoney() > 0) {
            otherService_tv.setText(return_receipt_str + " " + harwork_str + " " + backmoney_str);
        } else {
            otherService.setVisibility(View.GONE);
        }
        // A null or empty desc leaves just the label.
        tvRemark.setText("备注：" + ((TextUtils.isEmpty(model.getDesc())) ? "" : model.getDesc()));
    }

    @SuppressLint("InflateParams")
    private void addSendAddr(SendAddrModel addrModel, int index, boolean isEnd) {
        View view = getLayoutInflater().inflate(R.layout.order_item_addr, null);
        TextView mShortAddress = (TextView) view.findViewById(R.id.mShortAddress);
        TextView mAddress = (TextView) view.findViewById(R.id.mAddress);
        View detail_view = (View) view.findViewById(R.id.detail_view);
        TextView tvPosion = (TextView) view.findViewById(R.id.tv_lead);
        tvPosion.setTag(index);
        View phone_view = (View) view.findViewById(R.id.phone_view);
        TextView tvTel = (TextView) view.findViewById(R.id.tv_item_phone);
        tvTel.setText(addrModel.tel);
        phone_view.setTag(index);
        // Same type/typeStatus rule as ll_phone, and the row is hidden anyway when the address has
        // no phone number.
        phone_view.setVisibility(type == 1 || type == 2 || typeStatus == 1 || typeStatus == 17 ? View.GONE : View.VISIBLE);
        if (addrModel.tel != null && !"".equals(addrModel.tel)) {
            // The detail row carries two boolean tags: R.id.phone_num says whether a number
            // exists, and R.id.detail_view tracks whether the phone row counts as shown. onClick
            // flips the second one.
            detail_view.setTag(R.id.phone_num, true);
        } else {
            detail_view.setTag(R.id.phone_num, false);
            phone_view.setVisibility(View.GONE);  // 不让点击
        }
        detail_view.setTag(R.id.detail_view, true);


        tvPosion.setOnClickListener(this);
        // For type 1 and 2 the detail row gets no listener, so its phone toggle is off.
        detail_view.setOnClickListener(type == 1 || type == 2 ? null : this);
        ImageView iv_addr = (ImageView) view.findViewById(R.id.iv_item_pic);
        if (index == 0) {
            iv_addr.setImageResource(R.drawable.main_start);
        } else if (isEnd) {
            iv_addr.setImageResource(R.drawable.main_end);
        } else {
            iv_addr.setImageResource(R.drawable.main_pass);
        }
        mAddress.setText(addrModel.address);
        // The short label prefers addressName, falls back to the full address, and appends
        // customAddress in parentheses; name "A" with custom "B" gives "A(B)".
        mShortAddress.setText((addrModel.addressName != null && !"".equals(addrModel.addressName))
                ? (addrModel.addressName + ((addrModel.customAddress != null && !"".equals(addrModel.customAddress)) ? ("(" + addrModel.customAddress + ")") : ""))
                : (addrModel.address + ((addrModel.customAddress != null && !"".equals(addrModel.customAddress)) ? ("(" + addrModel.customAddress + ")") : "")));
        TextView nameTv = (TextView) view.findViewById(R.id.tv_item_name);
        // Rewrites the field on the address model itself, so a null or "null" contact becomes ""
        // for later reads too.
        if (addrModel.contactor == null || "null".equals(addrModel.contactor)) {
            addrModel.contactor = "";
        }
        nameTv.setText(addrModel.contactor);// 联系人姓名
        phone_view.setOnClickListener(this);//phone
        llAddr.addView(view);
    }

    public void showAlertDialog2(String title, String message) {
        // Single-button info dialog used for the service fee description; its callbacks do nothing
        // here.
        alertDialog2 = new Alert2Dialog(this, title, message);
        alertDialog2.setRightBtnText("我知道了");
        alertDialog2.setLeftBtnGone();
        alertDialog2.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void cancel() {

            }

            @Override
            public void call() {

            }

            @Override
            public void callBack() {

            }
        });
        alertDialog2.show();
    }

    /**
     * 未认证或资料审核中的提示弹框
     */
    private void setAttestationDialog() {

        // Chooses the dialog from the verification status in preferences: "N" or "W" offer a route
        // to AuthenticateActivity, and "I" only informs.
        if ("N".equals(status) || "W".equals(status)) {
            attestationDialog = new DialogUtil().setCarryTitleDialog(this, "您尚未认证，认证通过后才可抢单挣钱哦。", "温馨提示", "去认证", "稍后再说", true, new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dialog_Btn_cancle:
                            attestationDialog.dismiss();
                            break;

                        case R.id.dialog_Btn_sure:
                            Intent intent = new Intent(OrderDetailActivity.this, AuthenticateActivity.class);
                            startActivity(intent);
                            attestationDialog.dismiss();
                            break;
                    }
                }
            });
        } else if ("I".equals(status)) {
            attestationDialog = new DialogUtil().setCarryTitleDialog(this, "您的资料审核中，暂时不能抢单哦。", "温馨提示", "我知道了", "", false, new android.view.View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    attestationDialog.dismiss();
                }
            });
        }

        attestationDialog.show();
    }

    //导航-------------
    //坐标转换
    private LatLng getConvert(LatLng value) {
        // Converts a GPS coordinate to the Baidu map SDK's coordinate system, building a fresh
        // converter on each call.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(value);
        value = converter.convert();
        return value;
    }

    /**
     * 是否安装了第三方app
     *
     * @param context
     * @param packageName
     * @return
     */
    private boolean isInstalled(Context context, String packageName) {
        // Scans the installed package list for an exact package name match; returns false when the
        // list is null.
        PackageManager pm = context.getPackageManager();
        boolean isExist = false;
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals(packageName)) {
                    isExist = true;
                    break;
                }
            }

        }
        return isExist;
    }

    /**
     * 调用百度，高德导航
     */
    private void checkMap(SendAddrModel addrModel) {
        // Prefers the Baidu map app, then the AMap app, and falls back to startNavi when neither
        // package is found. Both app routes take one end from the last located position in mylat,
        // mylng and myAddress.
        double lng = addrModel.lng;//终点经纬度
        double lat = addrModel.lat;
        Intent intent = new Intent();
        if (isInstalled(this, "com.baidu.BaiduMap")) {
            try {
                // 调起百度App地图,规划界面
                String uri = "intent://map/direction?" + "origin=latlng:" +
                        mylat + "," + mylng +
                        "|name:" + Uri.encode(myAddress) +
                        "&destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(addrModel.addressName) +
                        "&mode=driving&src=Name|AppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                intent = Intent.parseUri(uri, 0);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        } else if (isInstalled(this, "com.autonavi.minimap")) {
            // 调起高德地图App 规划界面（sourceApplication 表示自己应用的名字，slat slon 表示起点（需传的位经纬度）dlat dlon 表示终点的经纬度）
            Uri uri = Uri.parse("androidamap://route?sourceApplication=softname&slat=" + lat + "&slon=" + lng + "&dlat=" + mylat + "&dlon=" + mylng + "&dname=" + Uri.encode(myAddress) + "&dev=0&m=0&t=2");
            intent.setData(uri);
            startActivity(intent);
        } else {
            startNavi(addrModel);
        }
    }

    private boolean isInstallByread(String packageName) {
        // Checks whether the package's data directory path exists instead of asking
        // PackageManager.
        return new File("/data/data/" + packageName).exists();
    }

    private void startBaiduMap(SendAddrModel addrModel) {
        // A zero in either coordinate counts as no location and only shows a toast. Otherwise it
        // launches an androidamap navi intent aimed at the AMap package when its data directory
        // exists, or else opens the in-app AMapNaviViewActivity with both the driver's and the
        // target's coordinates.
        double latitude = addrModel.lng;
        double longitude = addrModel.lat;
        if (latitude != 0 && longitude != 0) {
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=税源地图" + "&lat=" + longitude + "&lon=" + latitude + "&dev=" + 0 + "&style=2"));
            intent.setPackage("com.autonavi.minimap");
            if (isInstallByread("com.autonavi.minimap")) {
                startActivity(intent);
            } else {
                Intent intentAMapNavi = new Intent(this, AMapNaviViewActivity.class);
                Bundle bundle = new Bundle();
                // The in-app route needs the driver's position; until onLocationChanged has stored
                // one, it shows a toast and returns.
                if (mylng == null || mylat == null) {
                    ToastUtil.showToastLong(this, "无法获取定位");
                    return;
                }
                bundle.putDouble("mylng", Double.parseDouble(mylng));
                bundle.putDouble("mylat", Double.parseDouble(mylat));
                bundle.putDouble("lng", latitude);
                bundle.putDouble("lat", longitude);
                intentAMapNavi.putExtras(bundle);
                startActivity(intentAMapNavi);
            }
        } else {
            ToastUtil.showToastLong(this, "无法获取定位");
        }


    }

    public void startNavi(SendAddrModel addrModel) {
        // The driver position comes from preferences, with built-in fallback coordinates when none
        // are stored. Both ends are converted from GPS before the Baidu navigation options are
        // built.
        LatLng userLatLng = new LatLng(Double.valueOf(sp.getStringData("latitude", "23.268906")), Double.valueOf(sp.getStringData("longitude", "113.364490")));
        LatLng endLatLng = new LatLng(Double.valueOf(addrModel.lat), Double.valueOf(addrModel.lng));
        LatLng converterStartLatLng = new LatLng(getConvert(userLatLng).latitude, getConvert(userLatLng).longitude);
        LatLng converterEndLatLng = new LatLng(getConvert(endLatLng).latitude, getConvert(endLatLng).longitude);
        NaviParaOption para = new NaviParaOption().startPoint(converterStartLatLng).endPoint(converterEndLatLng).
                startName("我的位置").endName(addrModel.addressName);

        try {
            // If the installed Baidu app cannot navigate, the exception leads to showDialog.
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    public void showDialog() {
        // Confirm hands off to the Baidu SDK helper that gets the latest map app; cancel only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(OrderDetailActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //-----------------其他-----------
    private void setLocation() {
        // Asks for continuous high-accuracy fixes every 10 s with address lookup.
        // onLocationChanged stops the client after its first callback, so the interval only
        // matters until that first result.
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
        mOption.setInterval(10000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mLocationClient.setLocationOption(mOption);
        mLocationClient.setLocationListener(this);
        // 开启定位
        mLocationClient.startLocation();
    }

    private void sendRequest(int which) {
        // Fetches the order detail. The loading indicator is skipped when returning from a pause,
        // and isPause is cleared right after so the next refetch shows it again. which is handed
        // to FinalHttp and comes back as t.which; every call in this class passes 0.
        AjaxParams params = new AjaxParams();
        if (!isPause) {
            showLoading();

        }
        isPause = false;
        isRequest = true;
        params.put("account", userid);
        // After the first call this replace changes nothing, because the placeholder is already
        // gone from the field.
        detailUrl = detailUrl.replace("orderNum", orderNum);
        String url = detailUrl;
        // getSocketFactory returns a static shared factory, so this verifier setting applies
        // process-wide, not just to this request.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp fp = FinalHttp.fp;
        fp.get(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.d(TAG, "result->" + t.baseJson);
                isRequest = false;
                dismissLoading();
                JSONObject object;
                // A body that is not JSON is dropped silently, after the loading indicator has
                // already been dismissed.
                try {
                    object = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Code 2000000 parses data into model and draws it; 5000100 switches to the empty
                // layout and hides the confirm button; any other code only toasts the server
                // message. The 4000000 branch needs which == 1, so with the 0 passed in this class
                // it falls through to the final toast.
                if (object.optInt("code") == 2000000) {
                    haveDatalLayout.setVisibility(View.VISIBLE);
                    noHaveDatalLayout.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    model = gson.fromJson(object.optString("data"), MainModelNew.class);
                    showDataToView();
                } else if (t.which == 1 && object.optInt("code") == 4000000) {
                    LogUtil.d(TAG, "详情：1");
                    Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                } else if (object.optInt("code") == 5000100) {
                    haveDatalLayout.setVisibility(View.GONE);
                    noHaveDatalLayout.setVisibility(View.VISIBLE);
                    btnSure.setVisibility(View.GONE);
                } else {
                    LogUtil.d(TAG, "详情：2");
                    Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable b) {
                // Failure clears the in-flight flag and the loading indicator just as success
                // does, so the confirm button responds again.
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, which);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_view_tv_right:
                // Status 13 or above opens the trace page with only the user type added; lower
                // statuses open the reassignment warning.
                if (model.getStatus() >= 13) {
                    String url = trace + "orderNum=" + orderNum + "&account=" + sp.getStringData("account", "");
                    url = ApiParamsHelper.addUserType(url);
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "订单轨迹");
                    intent.putExtra("url", url);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    showAlertDialog("温馨提示", "\n1、申请改派将会降低您的服务信誉，建议您\n与货主沟通，由货主取消则不会影响你的信誉；\n2、此订单将重新推送给其他司机；\n3、申请改派后您将不用服务此单");
                }
                break;

            case R.id.btn_sure:
                // Taps are ignored while a detail request is in flight or before a model is
                // loaded. Status 5 starts pickup, 9 opens the photo step with the end address
                // coordinates (request code 1), and 13 or 17 opens rating (request code 2);
                // onActivityResult matches these codes.
                if (!isRequest) {
                    if (model != null) {
                        if (model.getStatus() == 5) {
                            gotoSender();
                        } else if (model.getStatus() == 9) {
                            Intent intent = new Intent(this, TakePicActivity.class);
                            intent.putExtra("lat", model.getEndAddress().lat);
                            intent.putExtra("lng", model.getEndAddress().lng);
                            intent.putExtra("id", orderNum);
                            startActivityForResult(intent, 1);
                        } else if (model.getStatus() == 13 || model.getStatus() == 17) {
                            Intent intent = new Intent(this, CommentActivity.class);
                            intent.putExtra("id", orderNum);
                            intent.putExtra("payType", model.getPayType());
                            startActivityForResult(intent, 2);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }
                break;

            case R.id.home_tv_phone:
                if (model == null) {
                    break;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getSenderAccount())));
                // Dialing the sender of a status 5 order with assignment type 3 also confirms the
                // assignment on the server; the address phone rows and call() repeat the same pair
                // of checks.
                if (model.getStatus() == 5 && model.getAssignType() == 3) {
                    confirmSystemOrder();
                }
                break;
            case R.id.serverFeeIntro:
                if (model == null) {
                    break;
                }
                showAlertDialog2("信息服务费", model.getCommissionDesc());
                break;
            case R.id.phone_view:
                // The tag is the row index set in addSendAddr: 0 is the start, childCount - 1 the
                // end, and anything between is waypoint index - 1. With two waypoints, tag 2 maps
                // to waypoint 1.
                int clickCount = (int) v.getTag();
                String phone_num = "";
                if (clickCount == 0) {
                    phone_num = model.getStartAddress().tel;
                } else if (clickCount == llAddr.getChildCount() - 1) {
                    phone_num = model.getEndAddress().tel;
                } else {
                    phone_num = model.getWayPoints().get(clickCount - 1).tel;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num)));
                if (model.getStatus() == 5 && model.getAssignType() == 3) {
                    confirmSystemOrder();
                }
                break;
            case R.id.tv_lead:
                // Same index mapping as the phone row, used here to pick the navigation target.
                int count = (int) v.getTag();
                if (count == 0) {
                    startBaiduMap(model.getStartAddress());
                } else if (count == llAddr.getChildCount() - 1) {
                    startBaiduMap(model.getEndAddress());
                } else {
                    startBaiduMap(model.getWayPoints().get(count - 1));
                }
                break;
            case R.id.detail_view:
                // Only rows that have a phone number toggle; each tap flips the phone row between
                // shown and hidden and records the new state in the R.id.detail_view tag.
                View phone_view1 = ((View) v.getParent()).findViewById(R.id.phone_view);
                if ((boolean) v.getTag(R.id.phone_num)) {
                    if ((boolean) v.getTag(R.id.detail_view)) {
                        phone_view1.setVisibility(View.GONE);
                        v.setTag(R.id.detail_view, false);
                    } else {
                        phone_view1.setVisibility(View.VISIBLE);
                        v.setTag(R.id.detail_view, true);
                    }
                }
                break;
            case R.id.dialog_cancle:
                // dialog_cancle and dialog_sure come from the scanner pay dialog, which
                // setScannerDialogData creates only after assigning payStatusMode.
                scannerDialog.dismiss();
                break;
            case R.id.dialog_sure:
                // Passes the amounts from the last pay-amount response to ScannerPayAcitvity;
                // these locals shadow the like-named fields, which stay unchanged.
                Intent intent1 = new Intent(activity, ScannerPayAcitvity.class);
                double amount = payStatusMode.getAmount();
                double totalIncome = payStatusMode.getTotalIncome();
                double couponAmount = payStatusMode.getCouponAmount();
                double reliefAmount = payStatusMode.getReliefAmount();
                double rewardAmount = payStatusMode.getRewardAmount();
                int couponType = payStatusMode.getCouponType();
                intent1.putExtra("ordNum", orderNum);
                intent1.putExtra("amount", amount);
                intent1.putExtra("totalIncome", totalIncome);
                intent1.putExtra("couponAmount", couponAmount);
                intent1.putExtra("reliefAmount", reliefAmount);
                intent1.putExtra("rewardAmount", rewardAmount);
                intent1.putExtra("couponType", couponType);
                LogUtil.i("paydebug", "发送： " + coupon);
                startActivity(intent1);
                scannerDialog.dismiss();
                break;

            default:
                break;
        }

    }


    /**
     * 微信扫码
     */
    private void setScannerDialogData() {
        // Loads the QR payment amount. On code 2000000 it stores the result in payStatusMode and
        // shows the scanner dialog with this activity as click listener, so the dialog's buttons
        // arrive in onClick.
        AjaxParams params = new AjaxParams();
        String qrUrl = getAmout4Qrcode;
        qrUrl = qrUrl.replace("orderNum", orderNum);
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp fp = FinalHttp.fp;
        fp.get(qrUrl, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.d(TAG, "result->" + t.baseJson);
                dismissLoading();
                JSONObject object;
                try {
                    object = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (object.optInt("code") == 2000000) {
                    Gson gson = new Gson();
                    payStatusMode = gson.fromJson(object.optString("data"), PayStatusMode.class);

                    double amount = payStatusMode.getAmount();
                    double totalIncome = payStatusMode.getTotalIncome();
                    double couponAmount = payStatusMode.getCouponAmount();
                    double reliefAmount = payStatusMode.getReliefAmount();
                    double rewardAmount = payStatusMode.getRewardAmount();
                    LogUtil.i("paydebug", "amount+rewardAmount: " + amount + rewardAmount);
                    LogUtil.i("paydebug", "coupon: " + coupon);
                    LogUtil.i("paydebug", "counpUseType: " + couponType);
                    scannerDialog = new DialogUtil().setScannerPayDialog(activity, true, totalIncome, amount, reliefAmount, rewardAmount, rewardAmount, couponAmount, OrderDetailActivity.this);
                    scannerDialog.show();

                } else {
                    LogUtil.d(TAG, "详情：3");
                    Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable b) {
                isRequest = false;
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

    /**
     * 进行精确运算
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double subtract(double v1, double v2) {
        // Going through Double.toString builds each BigDecimal from the double's shortest decimal
        // text, so 0.3 - 0.1 gives 0.2 rather than 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Same dial-and-confirm step as the home_tv_phone case in onClick.
     */
    public void call(View view) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + model.getSenderAccount())));
        if (model.getStatus() == 5 && model.getAssignType() == 3) {
            confirmSystemOrder();
        }
    }

    private void gotoSender() {
        // Reports that the driver is heading to the pickup, sending the stored account, the order
        // number and the last stored coordinates. For assignment type 3 the assignment is
        // confirmed first as a separate request whose outcome is not awaited. Success opens
        // TransportActivity and closes this screen; any other code shows the server message.
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("lng", sp.getStringData("longitude", ""));
        params.put("lat", sp.getStringData("latitude", ""));
        if (model != null) {
            if (model.getAssignType() == 3) {
                confirmSystemOrder();
            }
        }
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp fp = FinalHttp.fp;
        fp.post(gotosender, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject object;
                try {
                    object = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (object.optInt("code") == 2000000) {
                    Intent intent = new Intent(OrderDetailActivity.this, TransportActivity.class);
                    intent.putExtra("id", orderNum);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable b) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);

    }

    //确认系统分配的订单
    private void confirmSystemOrder() {
        // One-way confirmation: the account comes from the userid preference and the order number
        // from model, so model must be loaded. The response is only logged and a failure is
        // ignored.
        AjaxParams params = new AjaxParams();
        String url = confirmSystemOrderUrl;
        params.put("account", sp.getStringData("userid", ""));
        params.put("orderNum", model.getOrderNum());
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp fp = FinalHttp.fp;
        fp.post(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                if (t != null) {
                    LogUtil.i("confirmSystemOrder", t.baseJson);
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable b) {
            }
        }, 0);
    }

    /**
     * 查询扫码支付状态
     */
    private void getPayCallBack() {
        // Checks whether the QR payment has completed. A true data.status turns the same data
        // object into ScannerPayMode, opens the success screen and finishes; false falls back to
        // setScannerDialogData, which loads and shows the payment dialog.
        AjaxParams params = new AjaxParams();
        String qrUrl = queryQrcodePayStatus;
        qrUrl = qrUrl.replace("orderNum", orderNum);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp fp = FinalHttp.fp;
        fp.get(qrUrl, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult t) {
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject object;
                try {
                    object = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (object.optInt("code") == 2000000) {
                    boolean status = object.optJSONObject("data").optBoolean("status");
                    if (status) {
                        Gson gson = new Gson();
                        scannerPayMode = gson.fromJson(object.optString("data"), ScannerPayMode.class);
                        Intent intent = new Intent(activity, ScannerSuccessDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Mode", scannerPayMode);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        setScannerDialogData();
                    }
                } else {
                    LogUtil.d(TAG, "详情：4");
                    Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable b) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    @Override
    public void onResume() {
        // Every resume refetches the order. When Config.getOrder is set, it is consumed here: the
        // refresh flags are raised, and a loaded model is switched to status 9 and drawn at once,
        // before the refetch answers.
        sendRequest(0);
        if (Config.getOrder) {
            Config.getOrder = false;
            Config.getRefresh = true;
            Config.sendRefresh = true;
            if (model != null) {
                model.setStatus(9);
                showDataToView();
            }
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change anything. Request 1 (photo step) sets status 13 and opens
        // the success screen, 2 (rating) marks the model commented, and 3 (reassignment) sets
        // status 1; each redraws from the edited model, while 4 refetches. Android calls onResume
        // after this, so its refetch soon replaces these edits with the server state.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // 拍照回来。
                        model.setStatus(13);
                        showDataToView();
                        Intent intent = new Intent(this, ServerSuccessActivity.class);
                        intent.putExtra("senderName", model.getSenderName());
                        intent.putExtra("senderTel", model.getSenderAccount());
                        startActivity(intent);
                        break;
                    case 2:// 评价回来。
                        model.setComment(true);
                        showDataToView();
                        break;
                    case 3:// 申请改派
                        model.setStatus(1);
                        showDataToView();
                        break;
                    case 4:

                        sendRequest(0);
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 百度地图坐标系(BD09)转高德坐标系(GCJ02)，返回 {纬度, 经度}
     */
    public static double[] bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Reverses the offset between the two coordinate systems named above: the fixed shift is
        // removed first, then radius and angle are corrected and projected back. The result is
        // ordered latitude first.
        double x = bd_lon - 0.0065; // 取出微调的经纬度
        double y = bd_lat - 0.006; // 取出微调的经纬度
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lat, gg_lng};
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtil.d(TAG, "定时检测定位");
        // Only an error-free fix updates the stored position. The client is stopped either way, so
        // a failed first attempt leaves mylng, mylat and myAddress null until location is started
        // again.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            myAddress = aMapLocation.getAddress();
            mylng = String.valueOf(aMapLocation.getLongitude());
            mylat = String.valueOf(aMapLocation.getLatitude());

        }
        mLocationClient.stopLocation();
    }
}
