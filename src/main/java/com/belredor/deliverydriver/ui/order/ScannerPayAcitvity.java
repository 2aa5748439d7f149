/*
 * Shows the driver a payment QR code for one order and waits until the customer pays. On start it
 * fetches a payment URL for the order and renders it into a QR image file on a background thread.
 * Once the image is shown, it polls the payment-status endpoint on each timer tick, and a paid
 * status opens PaySuccessActivity. The title-bar action instead opens a confirmation dialog with
 * the amounts; confirming posts a pay-type change and broadcasts ChangePayEvent. The timer, the
 * dialog and the isFlag guard are fields shared by these callbacks, and the timer is cancelled on
 * success and in onDestroy.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.ScannerPayMode;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ChangePayEvent;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.QRCodeUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerPayAcitvity extends BaseActivity{

    private static final String DIALG_TITLE = "温馨提示";
    private static final String DIALG_CONTENT = "确认客户已支付费用，则点击确认；若客户还未支付，则点击取消返回。";
    private static final String TAG = "ScannerPayAcitvity";
    private TextView mPayment;
    private Button mSpend;
    private ImageView mScannerIcon;
    private TextView tvRight;
    private String pathIcon;

    private SPHelper sp;
    /**
     * The trailing orderNum segment in these two paths is a placeholder that getWXPayUrl and
     * getPayCallBack replace with the real order number, e.g. .../wxpaystatus/orderNum becomes
     * .../wxpaystatus/A100 for order A100; changePayType has no placeholder and receives the order
     * in the POST body.
     */
    private String getQrcode4wxpay = Config.namesPaceNew + "/v222/pay/wxpayurl/orderNum";
    private String queryQrcodePayStatus = Config.namesPaceNew + "/v222/pay/wxpaystatus/orderNum";
    private String changePayType = Config.namesPaceNew + "/v222/order/changepaytype";

    private Intent intent;
    private String _orderNum;
    private String _userid;

    private ScannerPayMode mode;
    /**
     * Lets only one pay-type change request run at a time: it is set false before the request and
     * back to true on every response path of getPaymentChangeCallBack, including a body that is
     * not JSON and a network failure.
     */
    private boolean isFlag = true;

    /**
     * Money values copied from the launching intent in onCreate, each 0 when its extra is absent;
     * they feed the amount label and the dialog.
     */
    double amount;
    double reliefAmount;
    double totalIncome;
    double couponAmount;
    double rewardAmount;
    private String userid;
    private Dialog dialog;
    int couponType;


    /**
     * Drives payment polling: each tick sends another status query while the activity is alive,
     * and the timer cancels itself once the activity is finishing. It is only started after the QR
     * image is shown.
     */
    CountDownTimerUtil downTimer = new CountDownTimerUtil(System.currentTimeMillis(), 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if(isFinishing()){
                downTimer.cancel();
            }else {
                getPayCallBack();
            }
        }
        @Override
        public void onFinish() {
            downTimer.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.scanner_pay_activity);
        sp = SPHelper.make(getApplicationContext());
        intent = getIntent();

        _orderNum = intent.getStringExtra("ordNum");
        amount = intent.getDoubleExtra("amount",0);
        totalIncome = intent.getDoubleExtra("totalIncome",0);
        couponAmount = intent.getDoubleExtra("couponAmount",0);
        reliefAmount = intent.getDoubleExtra("reliefAmount",0);
        rewardAmount = intent.getDoubleExtra("rewardAmount",0);
        couponType = intent.getIntExtra("couponType",0);
        // initView must run first so amount is already formatted into mPayment; initData then
        // starts the network flow that ends with the QR code on screen.
        initView();
        initData();
    }

    private void initData() {
        getWXPayUrl();
    }

    private void initView() {
        tvTitle.setText("扫码支付");
        tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setText("改收现金");
        tvRight.setTextSize(16);
        tvRight.setTextColor(getResources().getColor(R.color.color_333333));
        tvRight.setClickable(true);
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);

        mScannerIcon = (ImageView) findViewById(R.id.mScannerIcon);
        mPayment = (TextView) findViewById(R.id.mPayment);
        mSpend = (Button) findViewById(R.id.mSpend);
        mSpend.setOnClickListener(this);
        // The #.00 pattern always prints two decimals but can drop a leading zero: 12 shows as
        // 12.00元 and 0.5 as .50元.
        mPayment.setText(new DecimalFormat("#.00").format(amount)+"元");
        userid = spHelper.getStringData("userid","");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_view_tv_right:

                double actual;
                double coupon = couponAmount;
                // Coupon types 2 and 3 keep the coupon out of the total and show it separately;
                // any other type folds it into the total. Example: amount 50, couponAmount 10,
                // reliefAmount 5 gives actual 55 with coupon 10 for type 2, but actual 65 with
                // coupon 0 for type 1.
                if (couponType == 3||couponType == 2){
                     actual= amount+reliefAmount;
                }else {
                     actual= amount+couponAmount+reliefAmount;
                    // Only the value passed to the dialog is cleared; the field keeps the coupon.
                    coupon = 0;
                }

                DialogUtil dialogUtil = new DialogUtil();
                // The activity is passed as the listener argument, and the dialog_cancle and
                // dialog_sure cases below dismiss the dialog through this field, so they rely on
                // it having been created here first.
                dialog = dialogUtil.setScannerPayDialogNew(activity,false,totalIncome-rewardAmount,actual,0,0,
                        totalIncome-rewardAmount,coupon,this);
                dialog.show();
                break;
            case R.id.dialog_cancle:
                dialog.dismiss();
                break;
            case R.id.dialog_sure:
                if (isFlag) {
                    isFlag = false;
                    dialog.dismiss();
                    getPaymentChangeCallBack();
                }
                break;
        }
    }

    /**
     * 两个Double数相减
     *
     * @param v1
     * @param v2
     * @return Double
     */
    public static double subtract(double v1, double v2) {
        // Going through Double.toString uses each value's short decimal form, so 0.3 minus 0.1
        // returns 0.2 instead of the 0.19999999999999998 that plain double subtraction yields.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 二维码
     *
     * @param url
     */
    private void creatCodeByUrl(final String url) {
        final String filePath = getFileRoot(ScannerPayAcitvity.this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";

        // QR generation and the file write run on a new background thread; only the image display,
        // the first status query and the timer start go back to the UI thread. If generation
        // reports failure, no image appears and polling never starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = QRCodeUtil.createQRImage(url, 800, 800, null, filePath);
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mScannerIcon.setImageBitmap(BitmapFactory.decodeFile(filePath));
                            getPayCallBack();
                            downTimer.start();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 扫码支付图片缓存
     *
     * @param context
     * @return
     */
    private String getFileRoot(Context context) {
        // Uses the app's external files directory when external storage is mounted and that
        // directory is available; otherwise it falls back to internal app storage.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    DisplayImageOptions options;

    public DisplayImageOptions initScannerIconOption() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(false)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .displayer(new SimpleBitmapDisplayer()).build();
        }
        return options;
    }


    /**
     * 写入支付方式
     */
    private void getPaymentChangeCallBack() {
        AjaxParams params = new AjaxParams();
        params.put("payType", "1");
        params.put("orderNum", _orderNum);
        params.put("account", sp.getStringData("userid", ""));

        // The sign is the MD5 of Base64(token + ":" + time); the time comes from the current clock
        // and is also stored in the shared Config.time.
        String token = sp.getStringData("token", "");
        Config.time = System.currentTimeMillis() + "";
        String key = null;
        try {
            key = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // trim drops the line break that Base64.DEFAULT appends, so the digest covers only the
        // encoded characters.
        String sign = MD5Utils.getMD5(key.trim());

        params.put("token", token);
        params.put("sign", sign);
        showLoading();
        FinalHttp.fp.post(changePayType, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jb = null;
                try {
                    jb = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    isFlag = true;
                    return;
                }
                // 2000000 is the success code checked in every response here; within it, only
                // data.status 1 counts as a completed change, and any other status shows a failure
                // toast and leaves the screen open.
                if (jb.optInt("code") == 2000000) {
                    JSONObject b = jb.optJSONObject("data");
                    int status = b.optInt("status");
                    if (status == 1) {

                        Toast.makeText(activity, "修改支付方式成功", Toast.LENGTH_SHORT).show();
                        // On success the screen closes, polling stops, and ChangePayEvent tells
                        // subscribers that the pay type changed.
                        finish();
                        downTimer.cancel();

                        EventBus.getDefault().post(new ChangePayEvent());
                    } else {

                        Toast.makeText(activity, "修改支付方式失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    LogUtil.d(TAG, "扫码1");
                    Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
                isFlag = true;
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                dismissLoading();
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
                isFlag = true;
            }
        }, 0);

    }

    /**
     * 获取微信支付二维码
     */
    private void getWXPayUrl() {
        AjaxParams params = new AjaxParams();
        // The returned data.url is what creatCodeByUrl encodes into the QR image.
        String url = getQrcode4wxpay.replace("orderNum", _orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jb = null;
                try {
                    jb = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jb.optInt("code") == 2000000) {
                    JSONObject b = jb.optJSONObject("data");
                    String payUrl = b.optString("url");
                    creatCodeByUrl(payUrl);
                } else {
                    LogUtil.d(TAG, "扫码1");
                    Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * 查询支付
     */
    private void getPayCallBack() {
        AjaxParams params = new AjaxParams();
        // This runs once right after the QR appears and then on every tick, so several queries can
        // be in flight at the same time.
        String url = queryQrcodePayStatus.replace("orderNum", _orderNum);
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject jb = null;
                try {
                    jb = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (jb.optInt("code") == 2000000) {
                    JSONObject b = jb.optJSONObject("data");
                    boolean status = b.optBoolean("status");
                    // The isFinishing check stops a late response, arriving after an earlier one
                    // already reported payment and called finish, from opening PaySuccessActivity
                    // a second time; the new page gets data.totalIncome as allPrice.
                    if (status && !isFinishing()) {
                        downTimer.cancel();
                        Intent intent = new Intent(activity, PaySuccessActivity.class);
                        intent.putExtra("allPrice",b.optDouble("totalIncome"));
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Because this runs on every tick, a non-success code shows its message toast
                    // again on each poll.
                    LogUtil.d(TAG, "扫码2");
                    Toast.makeText(activity, jb.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops polling once the activity is destroyed, however it ended.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }
}
