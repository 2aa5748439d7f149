/*
 * Shows one pushed delivery order as a full-screen offer that can appear over the lock screen,
 * lets the driver try to grab it, and closes itself when time runs out or the order is gone.
 * onCreate builds the three countdown timers and then reads the order model from the launching
 * intent. If the model is grabbable, initView fills the layout, draws start, waypoint and end
 * markers and a driving route on the AMap view, reads the offer aloud and starts a short pre-wait
 * timer. When that timer ends, the grab timer starts and the order status is polled through the
 * Handler every two seconds until the order is cancelled, taken or grabbed, or the screen closes.
 * Results reach the rest of the app through EventBus events, SPHelper preferences and static
 * Config flags, and every close path goes through finishDialog.
 */
package com.belredor.deliverydriver.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.SendAddrModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClearQueueEvent;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.ExitEvent;
import com.belredor.deliverydriver.model.OrderDoingEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.RefreshHomePageEvent;
import com.belredor.deliverydriver.model.SetOrderListCurrentEvent;
import com.belredor.deliverydriver.model.UpdataDistantEvent;
import com.belredor.deliverydriver.model.UpdataListEven;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.ui.mine.AuthenticateActivity;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.utils.AMapUtil;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.DialogUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ScreenObserver;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.belredor.deliverydriver.utils.overlayutil.DrivingRouteOverlay;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class GetuiDialogActivity extends Activity implements
        View.OnClickListener, AMapLocationListener, Handler.Callback,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    public static long SECOND = 20000L;
    private String _distance;
    private String mSampleDirPath;
    private static final String TAG = "GetuiDialogActivity";
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 12;
    /**
     * Named forms of the which codes that setAddress and setMarker take as literals: 0 start, 1
     * waypoint, 2 end, 3 the driver's own position.
     */
    private final int STARTADDRESS = 0;
    private final int PASSADDRESS = 1;
    private final int ENDADDRESS = 2;
    private final int MYADDRESS = 3;
    private double lat;
    private double lng;
    private LinearLayout llayout_remarks;
    private TextView mOrderType;
    private TextView mStartAddress;
    private TextView mEndAddress;
    private TextView mDistance;
    private TextView mFare;
    private TextView mRemarks;
    private TextView car_type, good_type;
    private TextView mStatus;
    private Button mKnock;
    private Button mOrderDetail;
    private View close_view;
    private CountDownTimerUtil downTimer;
    private CountDownTimerUtil downTimer3, downTimer2;
    private MainModelNew model;
    private String userid;
    private TextView mSoundIMG;
    private SPHelper sp;
    private View mMarkView;
    private TextView backMoney;
    private TextView mMarkViewReceipt;
    private RelativeLayout rlayout_orderType;
    private TextView mMarkViewTransport;
    private LinearLayout address_layout;
    private View mSoundView;
    private TextView mCallSecond;
    private TextView timer;
    private View mCoverView;
    private View mCallView;
    private View mHandleView;
    private ImageView mUpDnView;
    private TextView mUpDntv;
    private View toOrderDetail;
    private String id;
    private SlidingDrawer mSlidingDrawer;
    private TextView dailyAward;
    private TextView cutDown_tv;
    private View cutDown_view;
    private Alert2Dialog alertDialog2;
    /**
     * Kept so initMapView, which runs later from initView, can hand the saved state to
     * mapView.onCreate.
     */
    private Bundle outState;
    private String status;
    private String payType;
    private ScreenObserver mScreenObserver = null;
    private boolean isScreenClose = false;

    /**
     * Each resume creates and acquires a new screen-bright wake lock that onPause releases, so the
     * screen stays lit while the offer is visible. mapView must already exist here, because the
     * AMap view needs every lifecycle call forwarded to it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen on a little longer after onPause releases the lock,
        // instead of switching it off at once.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "GetuiDialogActivity");
        mWakeLock.acquire();
    }

    /**
     * Setup order matters. The timers are created before receiveDataFromPreActivity because
     * initView starts downTimer3 and onDestroy cancels all three. The loading dialog must exist
     * before any grab request shows it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle outState) {
        super.onCreate(outState);
        this.outState = outState;
        // Marks the offer screen as open; finishDialog and onDestroy set the flag back to true.
        Config.iscloseDialog = false;
        // Registration lets UpdataDistantEvent reach onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // These flags let the window show above the keyguard, dismiss a non-secure keyguard, wake
        // the screen and keep it on while this window is visible.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Touches outside the dialog-style window do not close it, so an offer only ends through
        // the explicit close paths.
        this.setFinishOnTouchOutside(false);
        dialogLoading = new LoadingDialog(GetuiDialogActivity.this);
        // sendRequest shows this loading dialog while a request is in flight and dismisses it in
        // its callbacks.
        dialogLoading.setDialogLabel("努力抢单中...");
        sp = SPHelper.make(getApplicationContext());

        initDownTimers();
        receiveDataFromPreActivity();
    }

    /**
     * Every announcement goes through BaiduTTSUtil here; soundControl, handleMessage and onDestroy
     * pause the same engine.
     */
    private void speak(String doctitle) {
        BaiduTTSUtil.speak(doctitle);
    }

    /**
     * Replaces the distance line when another component posts a new distance text. The value is
     * shown as it is, without the use-date prefix that updateDistant adds.
     */
    @Subscribe
    public void onEventMainThread(UpdataDistantEvent updataDistantEvent) {
        String distant = updataDistantEvent.getDistant();
        LogUtil.d(TAG, "更新距离" + distant);

        updateDistant2(distant);
    }

    private void updateDistant2(String distant) {


        // An empty or null value, as judged by StringUtil.isEmpty, shows the calculating
        // placeholder. For example, 1.5km becomes 距您1.5km.
        if (StringUtil.isEmpty(distant)) {
            mDistance.setText("距您计算中...");

        } else {

            mDistance.setText("距您" + distant);

        }


    }


    /**
     * The text comes from the model's calculated flag and distance description, prefixed by
     * getCaptureData(useDate). For an immediate order useDate is "" and no prefix appears. For a
     * reservation the formatted date comes first, as in MM月dd日 HH:mm距您 followed by the
     * description.
     */
    private void updateDistant(double distance, String useDate) {
        Log.i("lina", "model---->" + model.isCalculated() + model.getDistanceDesc());
        // The distance is shown only when the model says it was calculated and the description is
        // non-empty; every other combination shows the placeholder.
        if (model.isCalculated()) {
            if (StringUtil.isEmpty(model.getDistanceDesc())) {

                mDistance.setText(getCaptureData(useDate)
                        + "距您计算中...");

            } else {

                mDistance.setText(getCaptureData(useDate)
                        + "距您" + model.getDistanceDesc());

            }
        } else {
            mDistance.setText(getCaptureData(useDate)
                    + "距您计算中...");
        }
    }

    /**
     * Same endpoint as preventRefreshOrderUrl; here its reply decides whether a grab may go ahead.
     */
    private String preventrefreshorder = Config.namesPaceNew + "/v301/user/preventrefreshorder";

    /**
     * First network step of a grab tap by an authenticated driver: asks whether the account is
     * frozen. A 2000000 reply with isFreeze true opens the frozen-account dialog, and false sends
     * the grab through sendRequest(1). Network failures, unparsable bodies and other codes end
     * silently, leaving the offer open so the driver can tap again while the grab timer runs.
     */
    public void preventrefreshorder() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        // The trailing argument is a request tag. sendRequest passes its request type in this
        // position and switches on result.which, while this callback ignores it.
        FinalHttp.fp.get(preventrefreshorder, params,
                new AjaxCallBack<HttpResult>() {

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {
                    }

                    @Override
                    public void onSuccess(HttpResult result) {
                        LogUtil.d(TAG, "-HttpResult->" + result.baseJson);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result.baseJson);
                        } catch (JSONException e1) {
                            return;
                        }
                        if (obj.optInt("code") == 2000000) {
                            JSONObject data = obj.optJSONObject("data");
                            try {
                                // getBoolean throws when isFreeze is absent or not a boolean; the
                                // catch only prints the trace, so neither dialog nor grab follows.
                                if (data.getBoolean("isFreeze")) {

                                    showAlertDialog();
                                } else {

                                    sendRequest(1);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }
                }, 0);

    }


    private String logout = Config.namesPaceNew + "/v222/user/logout";

    /**
     * Tells the server the account is leaving. The request is signed like the grab request: the
     * token and a fresh millisecond timestamp, joined by a colon, are Base64-encoded and then
     * MD5-hashed. Config.time is a shared static, so this timestamp replaces any earlier one.
     */
    private void logout() {
        AjaxParams params = new AjaxParams();
        params.put("account", userid);
        String token = sp.getStringData("token", "");
        Config.time = System.currentTimeMillis() + "";
        String base = null;
        try {
            // Base64.DEFAULT appends a line break, which trim removes before hashing, so the
            // signature covers only the encoded text.
            base = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String sign = MD5Utils.getMD5(base.trim());
        params.put("token", token);
        params.put("sign", sign);
        FinalHttp.fp.post(logout, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(GetuiDialogActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(HttpResult result) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result.baseJson);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
                // Only code 2000000 with data.status true counts as logged out; other codes show
                // the server's msg text.
                if (obj.optInt("code") == 2000000) {
                    JSONObject data = null;
                    data = obj.optJSONObject("data");
                    if (data.optBoolean("status")) {
                        Toast.makeText(GetuiDialogActivity.this, "成功退出", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(GetuiDialogActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(GetuiDialogActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();

                }

            }

        }, 0);
    }

    /**
     * Shown when preventrefreshorder reports a frozen account. ClearQueueEvent is posted before
     * the dialog appears, so its subscribers can react at once. The single button then logs out,
     * resets local state and opens the login page.
     */
    public void showAlertDialog() {
        EventBus.getDefault().post(
                new ClearQueueEvent());
        alertDialog2 = new Alert2Dialog(GetuiDialogActivity.this, "您的账号已被冻结", "如有疑问，请联系客服：400-0000-000");
        alertDialog2.setRightBtnText("我知道了");
        alertDialog2.setLeftBtnGone();
        alertDialog2.setCallBack(new Alert2Dialog.CallBack() {

            @Override
            public void callBack() {
                // logout reads the token and userid synchronously before sending, so calling it
                // before clearData still sends the old credentials, even though its reply arrives
                // later.
                logout();
                // These values are read before clearData so they can be written back; every other
                // preference, the token included, is dropped.
                String clientid = sp.getStringData("clientid", "");
                boolean dontUpdate = sp.getBooleanData("dontUpdate", false);
                sp.clearData();
                sp.setStringData("clientid", clientid);
                sp.setStringData("userid", userid);
                sp.setBooleanData("first", false);
                sp.setBooleanData("dontUpdate", dontUpdate);
                LogUtil.d(TAG, "loginStatus=="
                        + sp.getBooleanData("login", false));

                // Stops DialogService and the push service and posts ExitEvent, so subscribers can
                // shut down before the login page opens.
                Intent dialogService = new Intent(GetuiDialogActivity.this,
                        DialogService.class);
                stopService(dialogService);
                EventBus.getDefault().post(
                        new ExitEvent("ExitEvent btn clicked"));
                PushManager.getInstance().stopService(
                        getApplicationContext());

                //登录页面拼接参数
                String province = "";
                String city = "";
                // With no stored province, the login URL falls back to 广东省 and 深圳市. City is read
                // only when a province was stored, and both values are appended to the query
                // string as they are.
                if (StringUtil.isEmpty(sp.getStringData("bmp_province", ""))) {
                    province = "广东省";
                    city = "深圳市";
                } else {
                    province = sp.getStringData("bmp_province", "");
                    city = sp.getStringData("bmp_city", "");
                }

                String url = Config.H5Url + "driver_merge/class/banche/login/pwdLogin.html?loginType=commomLogin&province=" + province + "&city=" + city;
                WebViewActivity.actionActivity(GetuiDialogActivity.this, "登录", url, false);
                finish();
            }

            @Override
            public void call() {

            }

            @Override
            public void cancel() {

            }
        });
        alertDialog2.show();
    }

    /**
     * 初始化倒计时
     */
    private boolean isSuccess;// 是否抢到
    /**
     * Milliseconds left on whichever timer ticked last. All three timers write it, and message 4
     * reads it for the call countdown text.
     */
    private long leftTime = 0;

    /**
     * Builds the three timers with durations from preferences, falling back to 20 s for grabbing,
     * 30 s for the post-grab screen and 3 s of pre-wait. initView starts downTimer3, and its
     * onFinish starts downTimer, so the driver sees the pre-wait countdown first and then the grab
     * countdown. Each timer ticks every second and cancels itself once the activity is finishing.
     */
    private void initDownTimers() {
        // 获取抢单时间

        long pushNewTimer = sp.getLongData("pushNewTimer", 20 * 1000);// 后台返回的抢单时间
        // 抢单成功的界面停留时间
        long grabSuccTimer = sp.getLongData("grabSuccTimer", 30 * 1000);
        // 提前进入抢单请求时间
        long waitGrabTimer = sp.getLongData("waitGrabTimer", 3000);

        // 1.0 抢单倒计时
        downTimer = new CountDownTimerUtil(pushNewTimer, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A tick after finish() would update views of a closing screen, so the timer stops
                // itself instead.
                if (isFinishing()) {
                    downTimer.cancel();
                    return;
                }
                leftTime = millisUntilFinished;
                if (timer != null) {
                    // Integer division floors, so 19,400 ms left shows 19秒.
                    timer.setText((leftTime / 1000) + "秒");

                }

            }

            // When the grab window runs out without a successful grab, the order is handed back to
            // DialogService as an old order, unless the screen came from the check flow or the
            // order number contains "m". The screen then closes.
            @Override
            public void onFinish() {
                if (!fromCheck && !orderNum.contains("m") && !isGrad) {
                    Intent dialogService = new Intent(GetuiDialogActivity.this,
                            DialogService.class);
                    dialogService.putExtra("orderNum", orderNum);
                    dialogService.putExtra("isOldOrder", true);
                    startService(dialogService);
                    LogUtil.d("窗口", "加入旧窗口");
                }
                downTimer.cancel();
                finishDialog();

            }
        };

        // 3.0 提前查询订单是否可以抢
        downTimer3 = new CountDownTimerUtil(waitGrabTimer, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isFinishing()) {
                    downTimer3.cancel();
                    return;
                }
                leftTime = millisUntilFinished;
                if (cutDown_tv != null) {
                    // Shows the pre-wait seconds with an s suffix; 2,600 ms left shows 2s.
                    cutDown_tv.setText((leftTime / 1000) +"s");

                }

            }

            // Ending the pre-wait hides its overlay, starts the grab countdown and makes the first
            // status request. getOrderGradStatus then keeps polling through message 1 while the
            // order stays open.
            @Override
            public void onFinish() {
                cutDown_view.setVisibility(View.GONE);
                downTimer.start();
                getOrderGradStatus(orderNum);
            }
        };

        // 2.0 抢单成功倒计时
        downTimer2 = new CountDownTimerUtil(grabSuccTimer, 1000) {

            // Ticks go through message 4, so the call countdown text is updated from handleMessage
            // rather than from inside the timer.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isFinishing()) {
                    downTimer2.cancel();
                    return;
                }
                leftTime = millisUntilFinished;
                handler.sendEmptyMessage(4);

            }

            // When the post-grab window ends, the order detail screen opens for id and this screen
            // closes.
            @Override
            public void onFinish() {
                Intent intent = new Intent(GetuiDialogActivity.this,
                        OrderDetailActivity.class);
                intent.putExtra("id", id);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                downTimer2.cancel();
                finishDialog();
            }
        };
    }

    /**
     * Order number from the intent extras. It is put into the detail and status URLs and decides
     * whether an expired offer is re-queued.
     */
    private String orderNum;
    private String address;
    private AMapLocation mapLocation;
    public long location_second = 20000;
    /**
     * Only the first location result puts the current-position marker on the map.
     */
    private boolean isFirstLocation = true;

    /**
     * The handler is created before the extras check so handleMessage and onDestroy always have
     * one. Without extras the screen closes at once.
     */
    private void receiveDataFromPreActivity() {
        handler = new Handler(this);
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b == null) {
            finishDialog();
            return;
        }

        orderNum = b.getString("orderNum");// 订单号
        // Published through Config so other code can see which order is on screen.
        Config.currentOrderNum = orderNum;
        // When set, neither downTimer's onFinish nor backView re-queues the order in
        // DialogService.
        fromCheck = b.getBoolean("from_check");
        isNewPushData = b.getBoolean("isNewPushData");
        status = sp.getStringData("status", "");
        userid = sp.getStringData("userid", "");
        // The model must be present in the extras; its start coordinates and grab flag are read
        // right away.
        model = (MainModelNew) b.getSerializable("model");
        lat = model.getStartAddress().lat;
        lng = model.getStartAddress().lng;
        LogUtil.i(TAG, "接收的isGrab: " + model.isGrab());
        isGrab = model.isGrab();
        // A non-grabbable offer closes at once without building the layout. getDetail still runs
        // in both branches.
        if (model.isGrab()) {
            initView();
            setListener();

        } else {
            finishDialog();
        }
        getDetail();

    }

    /**
     * The literal orderNum in the path is a placeholder that is replaced with the real order
     * number before a request.
     */
    private String detailUrl = Config.namesPaceNew + "/v222/order/detail/driver/orderNum";
    private String getUrl = Config.namesPaceNew + "/v230/order/grab";

    /**
     * 初始化视图控件
     */
    private Handler handler;
    private TextureMapView mapView;
    private AMap aMap;
    private LoadingDialog dialogLoading;

    /**
     * Each call sets the layout again, looks up every view, builds the map and route, fills the
     * order text and starts downTimer3. It runs from receiveDataFromPreActivity and again from
     * setAddressDistance.
     */
    private void initView() {
        setContentView(R.layout.dialog_view_getui);
        // 初始化视图控件
        rlayout_orderType = (RelativeLayout) findViewById(R.id.rlayout_orderType);
        llayout_remarks = (LinearLayout) findViewById(R.id.llayout_remarks);
        mOrderType = (TextView) findViewById(R.id.mOrderType);
        car_type = (TextView) findViewById(R.id.car_type);
        good_type = (TextView) findViewById(R.id.good_type);
        mStatus = (TextView) findViewById(R.id.tv_status);
        mDistance = (TextView) findViewById(R.id.mDistance);
        mEndAddress = (TextView) findViewById(R.id.mEndAddress);
        mStartAddress = (TextView) findViewById(R.id.mStartAddress);
        mFare = (TextView) findViewById(R.id.mFare);
        mRemarks = (TextView) findViewById(R.id.mRemarks);
        mKnock = (Button) findViewById(R.id.mKnock);
        mOrderDetail = (Button) findViewById(R.id.mOrderDetail);
        close_view = findViewById(R.id.close_view);
        mMarkView = findViewById(R.id.markview);
        backMoney = (TextView) findViewById(R.id.backMoney);
        mMarkViewReceipt = (TextView) findViewById(R.id.markview_receipt);
        address_layout = (LinearLayout) findViewById(R.id.address_layout);
        mMarkViewTransport = (TextView) findViewById(R.id.markview_transport);
        mSoundView = findViewById(R.id.sound_view);
        mCallSecond = (TextView) findViewById(R.id.call_second);
        timer = (TextView) findViewById(R.id.timer);
        mCoverView = findViewById(R.id.cover_view);
        mSoundIMG = (TextView) findViewById(R.id.iv_sound);
        mCallView = findViewById(R.id.call_view);
        toOrderDetail = findViewById(R.id.detail_view);
        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        mUpDnView = (ImageView) findViewById(R.id.up_dn_view);
        mHandleView = findViewById(R.id.handle);
        mUpDntv = (TextView) findViewById(R.id.up_dn_tv);
        dailyAward = (TextView) findViewById(R.id.dailyAward);
        cutDown_tv = (TextView) findViewById(R.id.cutDown_tv);
        cutDown_view = (View) findViewById(R.id.cutDown_view);
        // The map must be set up before showDataToView, because setAddress adds waypoint markers
        // to aMap while it fills the address rows.
        initMapView();
        setMapView(model);
        showDataToView();
        downTimer3.start();

    }

    /**
     * The AMap view needs onCreate with the saved state before use. The map object is fetched once
     * and kept in aMap, and a location request starts right away.
     */
    private void initMapView() {
        mapView = (TextureMapView) findViewById(R.id.bmapsView);

        mapView.onCreate(outState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-50);
        aMap.setOnMapClickListener(this);
        // 初始化路线规划
        mSearch = new RouteSearch(this);
        //初始化定位
        myLocationClient = new AMapLocationClient(getApplicationContext());

        // The client is given myListener, an instance of the inner MyLocationListener, so location
        // results go to that class.
        myLocationClient.setLocationListener(myListener);
        // Options are applied before startLocation, so the first request already uses them.
        initLocation();
        myLocationClient.startLocation();
    }

    /**
     * The start and end icons are the same drawables that setAddress uses on the address rows.
     */
    private void setfromandtoMarker(LatLonPoint origin, LatLonPoint dest) {
        aMap.addMarker(new MarkerOptions().
                position(AMapUtil.convertToLatLng(origin)).icon(BitmapDescriptorFactory.
                fromResource(R.drawable.main_start)));
        aMap.addMarker(new MarkerOptions().position(AMapUtil.convertToLatLng(dest))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.main_end)));
    }

    /**
     * which 1 gives the waypoint icon. Any other value, such as the 3 passed for the driver's own
     * position, gives the current-location icon.
     */
    private void setMarker(double lat, double lon, int which) {
        LogUtil.d("pcw", "setMarker : lat : " + lat + " lon : " + lon);
        LatLng latLng = new LatLng(lat, lon);
        BitmapDescriptor icon = null;

        if (which == 1) {//地图上经停点的Marker图标
            icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pass);
        } else {
            icon = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        }

        MarkerOptions markerOptions11 = new MarkerOptions().
                position(latLng)
                .icon(icon);
        aMap.addMarker(markerOptions11);

    }

    //声明AMapLocationClient类对象
    public AMapLocationClient myLocationClient = null;

    //声明定位回调监听器
    public AMapLocationListener myListener = new MyLocationListener();

    //初始化定位参数
    private void initLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位模式
        option.setGpsFirst(false);//不优先使用gps
        option.setHttpTimeOut(30000);//网络请求超时时间
        option.setInterval(5000);//定位间隔，单位为毫秒
        option.setNeedAddress(true);//返回逆地理地址信息
        option.setOnceLocation(false);//非单次定位
        option.setOnceLocationLatest(false);//不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//网络请求使用HTTPS
        option.setSensorEnable(false);//不使用传感器
        option.setWifiScan(true); //开启wifi扫描
        option.setLocationCacheEnable(true); //使用缓存定位
        myLocationClient.setLocationOption(option);
    }

    /**
     * Created in initMapView and used by setMapView for the driving route request.
     */
    private RouteSearch mSearch;

    /**
     * Adds start and end markers, then requests a driving route between them asynchronously;
     * onDriveRouteSearched draws it when it arrives. The waypoint argument is null, so waypoints
     * only get markers, through setAddress.
     */
    private void setMapView(MainModelNew model) {
        SendAddrModel beginSendAddr = model.getStartAddress();// 起点
        SendAddrModel endSendAddr = model.getEndAddress();// 终点
        LatLonPoint beginPoint = new LatLonPoint((double) beginSendAddr.lat,
                (double) beginSendAddr.lng);// 设置起点的经纬度
        LatLonPoint endPoint = new LatLonPoint((double) endSendAddr.lat,
                (double) endSendAddr.lng);// 设置终点的经纬度


        setfromandtoMarker(beginPoint, endPoint);
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                beginPoint, endPoint);
        // 参数依次为起终点、驾车模式、途经点、避让区域、避让道路
        final RouteSearch.DriveRouteQuery dQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 5, null,
                null, "");
        // 异步计算驾车路线
        mSearch.calculateDriveRouteAsyn(dQuery);
        mSearch.setRouteSearchListener(listener);


    }

    /**
     * Only the driving result is handled; the bus, walk and ride callbacks are required by the
     * interface and left empty.
     */
    RouteSearch.OnRouteSearchListener listener = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            Log.i("lina", "result--->" + result);
            // A result is drawn only when it carries at least one path, and the first path is
            // used.
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // The result is kept in route for later access.
                    route = result;
                    DrivePath drivePaths = (DrivePath) route.getPaths()
                            .get(0);
                    DrivingRouteOverlay overlay = new DrivingRouteOverlay(
                            GetuiDialogActivity.this, aMap, drivePaths,
                            route.getStartPos(),
                            route.getTargetPos(), null);
                    overlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    overlay.setIsColorfulline(true);//是否用颜色展示交通拥堵情况
                    overlay.setRouteWidth(12);
                    overlay.removeFromMap();
                    overlay.addToMap();
                    // zoomToSpan moves the camera so the whole route fits on screen.
                    overlay.zoomToSpan();

                }
            }
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }
    };

    /**
     * Releases map and location resources, unregisters from EventBus, marks no request pending and
     * the dialog closed, and silences speech. It also cancels all three timers and drops a pending
     * status poll (message 1), so polling stops with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (myLocationClient != null) {
            myLocationClient.stopLocation();
            myLocationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        Config.isRequese = false;
        Config.iscloseDialog = true;
        BaiduTTSUtil.pause();
        downTimer.cancel();
        downTimer2.cancel();
        downTimer3.cancel();
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }



    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards state so the map can restore itself when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Releases the wake lock taken in the preceding onResume, keeping acquire and release paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        if (mWakeLock != null)
            mWakeLock.release();

    }

    /**
     * Recreated on every resume and released on every pause.
     */
    private PowerManager pManager;
    private PowerManager.WakeLock mWakeLock;

    // 判断程序是否在后台运行
    private boolean isBackRun() {
        // Returns true when the task on top belongs to a package other than packageName, meaning
        // another app is in front. An empty task list counts as not in the background.
        ActivityManager am = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am
                .getRunningTasks(1);// 参数1获取栈顶的task
        if (taskList.size() > 0) {
            ComponentName cn = taskList.get(0).topActivity;
            // 判断顶层app的包名与本app的包名
            if (!packageName.equals(cn.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private String packageName = "com.belredor.deliverydriver";

    /**
     * 设置监听
     */
    private void setListener() {
        // Only the grab and detail buttons are wired here. soundControl, backView, call and close
        // each take a single View, the signature used by click handlers declared in a layout.
        mKnock.setOnClickListener(this);
        mOrderDetail.setOnClickListener(this);

    }

    /**
     * Read from the intent extras alongside from_check.
     */
    private boolean isNewPushData = false;
    private boolean isGet = false;
    /**
     * Copied from the model in receiveDataFromPreActivity.
     */
    private boolean isGrab;// 是否抢单按钮可点击
    private boolean fromCheck = false;// 是否来自审核失败页面
    private Dialog dialog;

    /**
     * dialog 对话框的点击事件
     */

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. A grab tap passes the lock-screen check, stops
        // status polling and then goes either to the authentication prompt or to the freeze check;
        // a detail tap opens the order through the login check.
        switch (v.getId()) {
            case R.id.mKnock:

                // A locked keyguard, together with Config.isScreenClose, blocks the grab: the
                // driver is asked to unlock first, and the offer closes on confirm.
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                boolean flag = keyguardManager.inKeyguardRestrictedInputMode();
                LogUtil.d(TAG, "是否锁屏：" + flag);

                if (flag && mWakeLock != null && Config.isScreenClose){
                    attestationDialog = new DialogUtil().setCarryTitleDialog(GetuiDialogActivity.this, "请您先打开锁屏", "温馨提示", "我知道了", "", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            attestationDialog.dismiss();
                            finishDialog();
                        }
                    });
                    attestationDialog.show();
                    return;
                }

                // Once the driver taps grab, the scheduled status poll is dropped, so polling does
                // not run alongside the grab request.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }

                // Only status "Y" goes on to the freeze check and the grab; any other value goes
                // to setAttestationDialog.
                if (!"Y".equals(status)) {
                    setAttestationDialog();

                } else {

                    preventrefreshorder();
                }
                break;
            case R.id.mOrderDetail:
                // The screen closes at once; the detail screen is opened later from
                // getJudgeFrozenAccount's callback.
                getJudgeFrozenAccount();
                finishDialog();
                break;

            default:
                break;
        }

    }

    /**
     * Shared by the lock-screen prompt and setAttestationDialog; each use replaces the previous
     * dialog.
     */
    private Dialog attestationDialog = null;

    private void setAttestationDialog() {

        if ("N".equals(status) || "W".equals(status)) {
            attestationDialog = new DialogUtil().setCarryTitleDialog(this, "您尚未认证，认证通过后才可抢单挣钱哦。", "温馨提示", "去认证", "稍后再说", true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.dialog_Btn_cancle:
                            attestationDialog.dismiss();
                            break;
                        case R.id.dialog_Btn_sure:
                            Intent intent = new Intent(GetuiDialogActivity.this, AuthenticateActivity.class);
                            startActivity(intent);
                            attestationDialog.dismiss();
                            break;
                    }
                }
            });

            attestationDialog.show();
        } else if ("I".equals(status)) {
            attestationDialog = new DialogUtil().setCarryTitleDialog(this, "您的资料审核中，暂时不能抢单哦。", "温馨提示", "我知道了", "", false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attestationDialog.dismiss();
                }
            });

            attestationDialog.show();
        }
    }

    /**
     * Same endpoint as preventrefreshorder; here only the expired-login code is acted on.
     */
    private String preventRefreshOrderUrl = Config.namesPaceNew + "/v301/user/preventrefreshorder";

    /**
     * 检查登录状态，有效时进入订单详情
     */

    protected void getJudgeFrozenAccount() {
        // Checks the login before the detail screen opens, using the account stored in
        // preferences.
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        FinalHttp.fp.get(preventRefreshOrderUrl, params,
                new AjaxCallBack<HttpResult>() {

                    @Override
                    public void onSuccess(HttpResult result) {
                        super.onSuccess(result);
                        LogUtil.d(TAG, "result->" + result.baseJson);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result.baseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Code 5000106 means the login has expired and leads to loginDialog. Every
                        // other code, errors included, opens OrderDetailActivity for id.
                        if (obj.optInt("code") == 5000106) {//当前登陆已失效
                            // 弹出dialog， 点击确定后重新登入

                            loginDialog(obj.optString("msg"));
                        } else {
                            Intent intent = new Intent(GetuiDialogActivity.this,
                                    OrderDetailActivity.class);
                            intent.putExtra("id", id);
                            startActivityForResult(intent, 0);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);


                        }

                    }

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {

                        Toast.makeText(GetuiDialogActivity.this, "网络有误",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(errorNo, strMsg);
                    }

                }, 0);
    }

    /**
     * Shows a single-button dialog with the server message that touching outside cannot dismiss.
     * Its button marks the user as logged out, opens the login page without province or city
     * parameters and closes the offer.
     */
    private void loginDialog(String str) {
        dialog = new DialogUtil().sureDialog(GetuiDialogActivity.this, str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp.setBooleanData("login", false);//跳转到登录页面
                String url = Config.H5Url + "driver_merge/class/banche/login/pwdLogin.html?loginType=commomLogin";
                WebViewActivity.actionActivity(GetuiDialogActivity.this, "登录", url, false);
                finishDialog();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Keeps the location and its address and rebuilds the layout through setAddressDistance. It
     * then stops location updates and detaches this listener, so it runs once.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mapLocation = aMapLocation;
        LogUtil.i(TAG, "onReceiveLocation");
        address = aMapLocation.getAddress();
        setAddressDistance();
        myLocationClient.stopLocation();
        myLocationClient.unRegisterLocationListener(this);

    }

    private String orderGradStatusUrl = Config.namesPaceNew + "/v222/order/status/orderNum";

    /**
     * Polls the order's state. With code 2000000, data.status 1 (still open) schedules message 1
     * after 2 s, whose handler calls this method again; this gives the loop poll, wait 2 s, poll.
     * Status -1 (cancelled by the shipper) and 0 (taken) post messages -1 and 0, which show the
     * result and close the screen after 2 s. Any other status, code, parse error or network
     * failure schedules nothing, so polling ends.
     */
    private void getOrderGradStatus(String orderNumber) {

        AjaxParams params = new AjaxParams();
        // replace returns a new string, so the field keeps its placeholder for the next poll.
        String url = orderGradStatusUrl.replace("orderNum", orderNumber);
        FinalHttp.fp.get(url, params,
                new AjaxCallBack<HttpResult>() {

                    @Override
                    public void onSuccess(HttpResult result) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result.baseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        if (obj.optInt("code") == 2000000) {
                            LogUtil.i(TAG, "获取订单状态成功");
                            JSONObject data = obj.optJSONObject("data");
                            try {
                                // This local status is the order state and is separate from the
                                // driver's authentication status field.
                                int status = data.getInt("status");
                                if (status == 1) {
                                    // No poll is scheduled once the screen is finishing, so the
                                    // loop ends with the screen.
                                    if (!GetuiDialogActivity.this.isFinishing()) {
                                        handler.sendEmptyMessageDelayed(1, 2 * 1000);
                                        LogUtil.i(TAG, "可抢");
                                    }
                                } else if (status == -1) {//货主取消了
                                    handler.sendEmptyMessage(-1);
                                    LogUtil.i(TAG, "货主取消了");
                                } else if (status == 0) {// 订单被抢

                                    handler.sendEmptyMessage(0);
                                    LogUtil.i(TAG, "被抢了");

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (!TextUtils.isEmpty(obj.optString("msg"))) {
                                LogUtil.i(TAG, "------msg----" + obj.optString("msg"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {
                        LogUtil.i(TAG, "网络有误");

                    }

                }, 0);

    }

    /**
     * Shown when the grab reply is 4030002, meaning an unpaid order exists. callBack posts
     * SetOrderListCurrentEvent(0) and ClickHasOrderEvent and then closes the offer; call and
     * cancel do nothing here.
     */
    public void showAlertDialog(String title, String message) {
        alertDialog = new Alert2Dialog(GetuiDialogActivity.this,
                title, message);
        alertDialog.setLeftBtnText("关闭");
        alertDialog.setRightBtnText("去处理");// 去处理
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {

            @Override
            public void callBack() {
                EventBus.getDefault().post(new SetOrderListCurrentEvent(0));
                EventBus.getDefault().post(new ClickHasOrderEvent());
                finishDialog();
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
     * Used only by the two-argument showAlertDialog.
     */
    private Alert2Dialog alertDialog;

    /**
     * 获取订单详情
     */
    private void getDetail() {
        // Config.isRequese stays true while the request is pending. Success clears it; after a
        // failure, only onDestroy clears it.
        Config.isRequese = true;
        AjaxParams params = new AjaxParams();
        params.put("account", userid);
        String url = detailUrl.replace("orderNum", orderNum);
        FinalHttp.fp.get(url, params,
                new AjaxCallBack<HttpResult>() {

                    @Override
                    public void onFailure(int errorNo, Throwable strMsg) {
                        Toast.makeText(GetuiDialogActivity.this, "网络有误",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(HttpResult result) {
                        Config.isRequese = false;
                        LogUtil.d(TAG, "result->" + result.baseJson);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result.baseJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (obj.optInt("code") == 2000000) {
                            // The raw reply is cached under the order number followed by "new".
                            sp.setStringData(orderNum + "new", result.baseJson);
                            Gson gson = new Gson();
                            // The server copy replaces the model that came with the intent, so
                            // later reads of model by soundControl, call and the closing paths use
                            // these values.
                            model = gson.fromJson(obj.optString("data"),
                                    MainModelNew.class);

                            if (model.isGrab()) {

                                // Only grabbable orders update the fare here, and they use the
                                // base amount. With tip 0.0, the cast shows a base amount of 100
                                // as 100.0元; otherwise the text names freight and tip separately.
                                mFare.setText(model.getTip() != 0.0
                                        ? "运费" + model.getBaseAmount() + "元+小费" + model.getTip() + "元"
                                        : (double) model.getBaseAmount() + "元");
                            }
                        } else {

                            Toast.makeText(GetuiDialogActivity.this,
                                    obj.optString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }, 0);
    }

    /**
     * 获取订单详情、抢单
     */
    private void sendRequest(int type) {
        // Type 0 requests order details and type 1 submits a grab. The type is passed as the
        // request tag and comes back as result.which, which selects the success branch. The
        // loading dialog is shown first, and both callbacks ignore the reply when the activity is
        // already finishing.
        dialogLoading.show();
        AjaxParams params = new AjaxParams();
        String url = "";
        switch (type) {
            case 0:// 订单详情
                params.put("phone", userid);
                // The substituted URL is written back into detailUrl. orderNum does not change
                // during the screen's life, so repeated requests use the same URL.
                detailUrl = detailUrl.replace("orderNum", orderNum);
                url = detailUrl;
                break;
            case 1:// 抢单
                params.put("account", userid);
                params.put("orderNum", orderNum);
                // Coordinates come from the longitude and latitude preferences as stored strings,
                // with "" when absent.
                params.put("lng", sp.getStringData("longitude", ""));
                params.put("lat", sp.getStringData("latitude", ""));
                String token = sp.getStringData("token", "");
                // The signature uses the same token-and-timestamp scheme as logout.
                Config.time = System.currentTimeMillis() + "";
                String base = null;
                try {
                    base = Base64.encodeToString((token + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                String sign = MD5Utils.getMD5(base.trim());
                params.put("token", token);
                params.put("sign", sign);

                url = getUrl;
                // A grab request makes any pending status poll unnecessary, so message 1 is
                // dropped here too.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                break;
            default:
                break;
        }
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                if (GetuiDialogActivity.this.isFinishing()) {
                    return;
                }

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }

                // A network failure counts as no grab; the offer closes after the toast.
                isSuccess = false;
                Toast.makeText(GetuiDialogActivity.this, "网络有误",
                        Toast.LENGTH_SHORT).show();
                finishDialog();
            }

            @Override
            public void onSuccess(HttpResult result) {
                if (GetuiDialogActivity.this.isFinishing()) {
                    return;
                }

                if (dialogLoading.isShowing()) {
                    dialogLoading.dismiss();
                }
                LogUtil.d(TAG, "result->" + result.baseJson);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (obj.optInt("code") == 2000000) {
                    // isSuccess is true after any 2000000 reply and false after a failure or an
                    // unknown error code.
                    isSuccess = true;
                    Gson gson = new Gson();
                    switch (result.which) {
                        case 0:// 订单详情
                            model = gson.fromJson(obj.optString("data"),
                                    MainModelNew.class);
                            mFare.setText(model.getTip() != 0.0
                                    ? "运费" + model.getAmount() + "元+小费" + model.getTip() + "元"
                                    : (double) model.getAmount() + "元");
                            break;
                        case 1:// 抢单
                            obj.optJSONObject("data");
                            EventBus.getDefault().post(
                                    new UpdataListEven(orderNum));
                            // isGet switches soundControl to the success announcement, and isGrad
                            // stops downTimer's onFinish from re-queueing the order.
                            isGet = true;
                            // The grabbed order number and the gradorderlog type are kept in
                            // preferences next to the EventBus posts.
                            sp.setStringData("currentOrderNum", orderNum);
                            isGrad = true;
                            Toast.makeText(GetuiDialogActivity.this,
                                    "抢单成功，请等待中单结果", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(
                                    new ClickHasOrderEvent());
                            sp.setStringData("currentType", "gradorderlog");
                            EventBus.getDefault().post(new setCurrentEvent(3));
                            EventBus.getDefault().post(new RefreshFragmentEvent("gradorderlog"));
                            // Message 2 stops the grab timer, posts the order-doing events and
                            // closes the screen.
                            handler.sendEmptyMessage(2);
                            break;

                        default:
                            break;
                    }

                } else if (obj.optInt("code") == 4030002) {
                    // Code 4030002 keeps the screen open and shows the unpaid-order dialog;
                    // isSuccess is left unchanged.
                    showAlertDialog("您有尚未收款的订单", "请先处理后，再服务其他订单！如有疑问，请联系客户：400-0000-000");

                } else {
                    // Any other code shows the server message and closes the offer.
                    isSuccess = false;
                    Toast.makeText(GetuiDialogActivity.this,
                            obj.optString("msg"), Toast.LENGTH_SHORT).show();
                    finishDialog();

                }

            }
        }, type);

    }

    /**
     * 设置距离
     */
    private void setAddressDistance() {
        // Rebuilds the whole layout before setting the distance text, so each call also starts
        // downTimer3 again.
        initView();
        setListener();
        if ("Y".equals(model.getType())) {


        } else {
            // Same rule as updateDistant, without the use-date prefix.
            if (model.isCalculated()) {
                if (StringUtil.isEmpty(model.getDistanceDesc())) {
                    mDistance.setText("距您计算中...");

                } else {
                    mDistance.setText("距您" + model.getDistanceDesc());

                }
            } else {
                mDistance.setText("距您计算中...");
            }
        }
    }

    /**
     * 将model数据渲染到视图
     */

    private void showDataToView() {
        // A null model leaves the views as the layout defines them.
        if (model == null) {
            return;
        }
        // Set first as name-category and then overwritten by the branches below. The final text
        // joins name and category with a dash when both are set, and without one when only one is.
        car_type.setText(model.getCarName()
                + (model.getCategory() != null ? ("-" + model.getCategory())
                : ""));
        if (model.getCarName() != null
                && !"".equals(model.getCarName())
                && model.getCategory() != null
                && !"".equals(model.getCategory())) {
            car_type.setText((model.getCarName() != null ? model.getCarName()
                            : "")
                            + "-"
                            + (model.getCategory() != null ? model.getCategory()
                            : "")
            );
        } else if ((model.getCarName() != null && !"".equals(model.getCarName()))
                || (model.getCategory() != null && !"".equals(model
                .getCategory()))) {
            car_type.setText((model.getCarName() != null ? model.getCarName()
                            : "")
                            + (model.getCategory() != null ? model.getCategory()
                            : "")

            );
        } else {
            car_type.setText("");
        }
        // When any goods field is non-empty, the text is the name, then the volume with 方 (after a
        // slash only when a name exists), then the weight with 吨 appended directly. For name sofa,
        // volume 2 and weight 1.5 this gives sofa/2方1.5吨; with only volume 2 it gives 2方.
        if ((model.getGoodsName() != null && !"".equals(model.getGoodsName()))
                || (model.getGoodsVolume() != null && !""
                .equals(model.getGoodsVolume()))
                || (model.getGoodsWeight() != null && !""
                .equals(model.getGoodsWeight()))) {
            good_type
                    .setText((model.getGoodsName() != null && !"".equals(model
                            .getGoodsName()) ? model.getGoodsName() : "")
                            + ((model.getGoodsName() != null && !"".equals(model
                            .getGoodsName())) ? ((model.getGoodsVolume() != null && !""
                            .equals(model.getGoodsVolume())) ? ("/" + model
                            .getGoodsVolume() + "方") : "")
                            : ((model.getGoodsVolume() != null && !""
                            .equals(model.getGoodsVolume())) ? (model
                            .getGoodsVolume() + "方") : ""))
                            + (model.getGoodsWeight() != null && !""
                            .equals(model.getGoodsWeight()) ? model
                            .getGoodsWeight()
                            + "吨" : "")

            );
        } else if (model.getGoodsName() != null
                && !"".equals(model.getGoodsName())
                && ((model.getGoodsVolume() != null && !""
                .equals(model.getGoodsVolume())) || (model
                .getGoodsVolume() != null && !"".equals(model
                .getGoodsVolume())))) {
            good_type
                    .setText((model.getGoodsName() != null ? model.getGoodsName()
                            : "")
                            + "/"
                            + (model.getGoodsVolume() != null ? (model
                            .getGoodsVolume() + "方") : "")
                            + (model.getGoodsWeight() != null ? (model
                            .getGoodsWeight() + "吨") : "")
            );

        } else {
            good_type.setText("");
        }
        // Type 1 is a reservation and gets the blue styling and the use date in the distance line;
        // any other type is shown as immediate.
        if (model.getType() != 1) {

            mOrderType.setText("立即");
            updateDistant(model.getDistance(), "");
        } else {
            mOrderType.setText("预约");
            rlayout_orderType.setBackgroundColor(Color.parseColor("#339dff"));
            mKnock.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.selector_getui_dialog_round_blue));
            mOrderType.setTextColor(Color
                    .parseColor("#339dff"));
            updateDistant(model.getDistance(), model.getUseDate());
            mMarkViewReceipt
                    .setBackgroundResource(R.drawable.round_shape_fast);
            mMarkViewTransport
                    .setBackgroundResource(R.drawable.round_shape_fast);
            backMoney.setBackgroundResource(R.drawable.round_shape_fast);
            mMarkViewReceipt.setTextColor(Color
                    .parseColor("#339dff"));
            mMarkViewTransport.setTextColor(Color
                    .parseColor("#339dff"));
            backMoney.setTextColor(Color
                    .parseColor("#339dff"));

        }
        // Address rows are appended in call order, so the list reads start, then the waypoints in
        // model order, then end.
        setAddress(model.getStartAddress(), 0);
        if (model.getWayPoints() != null && model.getWayPoints().size() > 0) {
            for (int i = 0; i < model.getWayPoints().size(); i++) {
                SendAddrModel endSendAddr = (SendAddrModel) model.getWayPoints().get(i);// 途经点
                setAddress(endSendAddr, 1);
            }
        }

        setAddress(model.getEndAddress(), 2);
        mFare.setVisibility(View.VISIBLE);


        // Pay types 3 and 6 show the reward text stored in the rewardDesc preference.
        if (model.getPayType() == 3 || model.getPayType() == 6) {
            dailyAward.setText(sp.getStringData("rewardDesc", ""));
            dailyAward.setVisibility(View.VISIBLE);
        } else {
            dailyAward.setVisibility(View.GONE);
        }
        // This fare uses getAmount; getDetail may later rewrite it from getBaseAmount for
        // grabbable orders.
        mFare.setText(model.getTip() != 0.0
                ? "运费" + model.getAmount() + "元+小费" + model.getTip() + "元"
                : (double) model.getAmount() + "元");

        // serviceBasic is a code string. R shows the receipt tag and Z the loading-help tag, and
        // both may appear together.
        if (model.getServiceBasic() != null
                && model.getServiceBasic().contains("R")) {

            mMarkViewReceipt.setVisibility(View.VISIBLE);
        } else {
            mMarkViewReceipt.setVisibility(View.GONE);
        }
        if (model.getServiceBasic() != null
                && model.getServiceBasic().contains("Z")) {

            mMarkViewTransport.setVisibility(View.VISIBLE);
        } else {
            mMarkViewTransport.setVisibility(View.GONE);

        }
        if (model.getOtherServiceBackmoney() > 0) {
            backMoney.setText("带回款" + model.getOtherServiceBackmoney() + "元");
            backMoney.setVisibility(View.VISIBLE);
        } else {
            backMoney.setVisibility(View.GONE);

        }

        // The description is turned into an empty string when null, so the spoken sentence never
        // contains the word null.
        if (model.getDesc() == null) {
            model.setDesc("");
        }
        if (!"".equals(model.getDesc())) {
            mRemarks.setText(model.getDesc());
            mRemarks.setVisibility(View.VISIBLE);
            llayout_remarks.setVisibility(View.VISIBLE);
        } else {
            mRemarks.setVisibility(View.GONE);

        }
        // id is what the detail screen receives from call, getJudgeFrozenAccount and downTimer2.
        id = model.getOrderNum();// 订单号
        if (model.getPayType() == 6) {
            payType = "wx";
        } else {
            payType = "F";
        }

        // The spoken start uses the address name when present and otherwise the full address,
        // followed directly by the custom address with no separator; the end is built the same
        // way.
        String startAddress = (model.getStartAddress().addressName != null && !"".equals(model.getStartAddress().addressName) ? model.getStartAddress().addressName : model.getStartAddress().address) + ((model.getStartAddress().customAddress == null || "".equals(model.getStartAddress().customAddress)) ? "" : (model.getStartAddress().customAddress));// 起点
        String endAddress = (model.getEndAddress().addressName != null && !"".equals(model.getEndAddress().addressName) ? model.getEndAddress().addressName : model.getEndAddress().address) + ((model.getEndAddress().customAddress == null || "".equals(model.getEndAddress().customAddress)) ? "" : (model.getEndAddress().customAddress));// 终点
        // Speech runs only while the voice switch is on, and the switch starts on for every new
        // screen.
        if (open) {
            String sample = "";
            String volume = "";

            if (model.getServiceBasic() != null && model.getServiceBasic().contains("R")) {
                sample = "回单";
            }
            if (model.getServiceBasic() != null && model.getServiceBasic().contains("Z")) {
                volume += "协助装卸";
            }
            if (model.getOtherServiceBackmoney() > 0) {
                sample += "带回款" + model.getOtherServiceBackmoney() + "元";
            }
            String goodsVolume = model.getGoodsVolume();
            // Comparison signs in the volume are replaced with the words 大于 and 小于 so the speech
            // engine reads them. Only one sign type is handled, with > checked first, so <2
            // becomes 小于2方.
            if (goodsVolume != null && !"".equals(goodsVolume)) {
                goodsVolume += "方";
                if (goodsVolume.contains(">")) {
                    goodsVolume = goodsVolume.replace(">", "大于");
                } else if (goodsVolume.contains("<")) {
                    goodsVolume = goodsVolume.replace("<", "小于");
                }
            } else {
                goodsVolume = "";
            }

            String car_type_sound = (model.getCarName() != null ? model.getCarName()
                            : "")
                            + (model.getCategory() != null ? model.getCategory()
                            : "")

            ;
            String goodsWeight = model.getGoodsWeight();
            if (goodsWeight != null && !"".equals(goodsWeight)) {
                goodsWeight += "吨";
                if (goodsWeight.contains(">")) {
                    goodsWeight = goodsWeight.replace(">", "大于");
                } else if (goodsWeight.contains("<")) {
                    goodsWeight = goodsWeight.replace("<", "小于");
                }
            } else {
                goodsWeight = "";
            }
            String goodsName = model.getGoodsName();
            if (goodsName == null || "".equals(goodsName)) {
                goodsName = "";
            }
            LogUtil
                    .d(TAG, (open ? "语音状态 ：开启" : "语音状态 ：关闭"));
            // The sentence runs: kind of order (reservation with its date, or immediate with the
            // distance when calculated), vehicle, goods, service tags, return payment,
            // description, then from start to end.
            speak("抢单了"
                    + (model.getType() == 1 ? ("预约单" + getCaptureData(model.getUseDate()))
                    : "实时单,"
                    + (model.isCalculated() ? "距您" + model.getDistanceDesc() : ""))
                    + car_type_sound + goodsName + goodsVolume + goodsWeight
                    + ((model.getServiceBasic() != null && model.getServiceBasic()
                    .contains("R")) ? "回单" : "")
                    + ((model.getServiceBasic() != null && model.getServiceBasic()
                    .contains("Z")) ? "协助装卸" : "")
                    + (model.getOtherServiceBackmoney() > 0 ? "带回款"
                    + model.getOtherServiceBackmoney() + "元" : "") + ","
                    + model.getDesc()

                    + ",从" + startAddress
                    + "至"
                    + endAddress
                    + ","
            );
        }

        // The drawer listeners swap the arrow icon, the handle background and the hint text, so
        // the hint always names the other view, map or order.
        mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

            @Override
            public void onDrawerClosed() {
                mUpDnView.setBackgroundResource(R.drawable.map_up_btn);
                mHandleView.setBackgroundResource(R.drawable.round_shape_bottom_white_r);
                mUpDntv.setText("向上滑动查看地图");
            }
        });
        mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                mUpDnView.setBackgroundResource(R.drawable.map_dn_btn);
                mUpDntv.setText("向下滑动查看订单");
                mHandleView.setBackgroundResource(R.drawable.round_shape_white_top_r);
            }
        });
    }

    /**
     * Inflates one address row into address_layout. which 0 and 2 choose the start and end icons,
     * and 1 also places a waypoint marker on the map. With address name N, custom address C and
     * address A, the text is N(C)(A), where A has 广东省 removed; without a name it is A(C). Empty
     * parts are left out along with their brackets.
     */
    private void setAddress(SendAddrModel endSendAddr, int which) {
        View address_view = (View) getLayoutInflater().inflate(
                R.layout.address_item, null);

        ImageView start_img = (ImageView) address_view
                .findViewById(R.id.start_img);

        TextView mShortAddress = (TextView) address_view
                .findViewById(R.id.mShortAddress);
        TextView mAddress = (TextView) address_view.findViewById(R.id.mAddress);
        if (which == 0) {
            start_img.setBackgroundResource(R.drawable.main_start);
        } else if (which == 2) {

            start_img.setBackgroundResource(R.drawable.main_end);
        } else if (which == 1) {
            start_img.setBackgroundResource(R.drawable.main_pass);
            setMarker(endSendAddr.lat, endSendAddr.lng, 1);


        }
        if (endSendAddr.addressName != null && !"".equals(endSendAddr.addressName)) {
            mShortAddress.setText(endSendAddr.addressName + (endSendAddr.customAddress != null && !"".equals(endSendAddr.customAddress) ? "(" + endSendAddr.customAddress + ")" : "") + ((endSendAddr.address != null && !"".equals(endSendAddr.address)) ? "(" + (endSendAddr.address.contains("广东省") ? endSendAddr.address.replace("广东省", "") : endSendAddr.address) + ")" : ""));
        } else {
            mShortAddress.setText(endSendAddr.address + (endSendAddr.customAddress != null && !"".equals(endSendAddr.customAddress) ? "(" + endSendAddr.customAddress + ")" : ""));

        }
        address_layout.addView(address_view);

    }

    /**
     * 语音开关
     */
    private boolean open = true;
    /**
     * Set only after a successful grab; it blocks the expiry re-queue in downTimer's onFinish.
     */
    private boolean isGrad = false;

    /**
     * For a value shaped like yyyy-MM-dd HH:mm, the first five characters (year and dash) are
     * dropped, the remaining dashes become 月 and the space becomes 日 plus a space, giving MM月dd日
     * HH:mm. Null or values shorter than five characters give an empty string, and so does a value
     * of exactly five characters.
     */
    private String getCaptureData(String useDate) {
        String end = "";
        if (useDate != null && useDate.length() >= 5) {
            end = useDate.substring(5, useDate.length()).replace("-", "月")
                    .replace(" ", "日 ");
        }
        return end;

    }

    /**
     * Toggles speech. Switching off pauses the engine. Switching on speaks again at once: the
     * success line if a grab succeeded, otherwise the full offer sentence as built in
     * showDataToView. The new state is saved under sound_control.
     */
    public void soundControl(View view) {
        if (open) {
            BaiduTTSUtil.pause();
            mSoundIMG.setBackgroundResource(R.drawable.sound_close);
            open = false;
        } else {
            if (isGet) {// 播出抢单成功信息
                // For a reservation the success line names the formatted use date; otherwise it
                // says now.
                speak("抢单成功，"
                        + (model.getType() == 1 ? getCaptureData(model
                        .getUseDate()) : "现在,") + "用车，请及时联系货主");
            } else {
                String startAddresss = (model.getStartAddress().addressName != null && !"".equals(model.getStartAddress().addressName) ? model.getStartAddress().addressName : model.getStartAddress().address) + ((model.getStartAddress().customAddress == null || "".equals(model.getStartAddress().customAddress)) ? "" : (model.getStartAddress().customAddress));// 起点
                String endAddresss = (model.getEndAddress().addressName != null && !"".equals(model.getEndAddress().addressName) ? model.getEndAddress().addressName : model.getEndAddress().address) + ((model.getEndAddress().customAddress == null || "".equals(model.getEndAddress().customAddress)) ? "" : (model.getEndAddress().customAddress));// 终点

                String goodsVolume = model.getGoodsVolume();
                if (goodsVolume != null && !"".equals(goodsVolume)) {
                    goodsVolume += "方";
                    if (goodsVolume.contains(">")) {
                        goodsVolume = goodsVolume.replace(">", "大于");
                    } else if (goodsVolume.contains("<")) {
                        goodsVolume = goodsVolume.replace("<", "小于");
                    }
                } else {
                    goodsVolume = "";
                }
                String goodsWeight = model.getGoodsWeight();
                if (goodsWeight != null && !"".equals(goodsWeight)) {
                    goodsWeight += "吨";
                    if (goodsWeight.contains(">")) {
                        goodsWeight = goodsWeight.replace(">", "大于");
                    } else if (goodsWeight.contains("<")) {
                        goodsWeight = goodsWeight.replace("<", "小于");
                    }
                } else {
                    goodsWeight = "";
                }
                String goodsName = model.getGoodsName();
                if (goodsName == null || "".equals(goodsName)) {
                    goodsName = "";
                }
                String car_type_sound = (model.getCarName() != null ? model.getCarName()
                                : "")
                                + (model.getCategory() != null ? model
                                .getCategory() : "")

                ;
                speak("抢单了"
                        + (model.getType() == 1 ? ("预约单" + getCaptureData(model.getUseDate()))
                        : "实时单,"
                        + (model.isCalculated() ? "距您" + model.getDistanceDesc() : ""))
                        + car_type_sound + goodsName + goodsVolume + goodsWeight
                        + ((model.getServiceBasic() != null && model.getServiceBasic()
                        .contains("R")) ? "回单" : "")
                        + ((model.getServiceBasic() != null && model.getServiceBasic()
                        .contains("Z")) ? "协助装卸" : "")
                        + (model.getOtherServiceBackmoney() > 0 ? "带回款"
                        + model.getOtherServiceBackmoney() + "元" : "") + ","
                        + model.getDesc() + ",从" + startAddresss + "至 "
                        + endAddresss + ","
                );
            }

            mSoundIMG.setBackgroundResource(R.drawable.sound_open);
            open = true;
        }

        sp.setBooleanData("sound_control", open);
    }

    /**
     * finishDialog only requests the finish, so the lines after it still run. The order is
     * re-queued in DialogService as an old order under the fromCheck and "m" conditions used by
     * downTimer's onFinish, and the grab timer is cancelled.
     */
    public void backView(View view) {
        finishDialog();
        if (!fromCheck && !orderNum.contains("m")) {

            Intent dialogService = new Intent(GetuiDialogActivity.this,
                    DialogService.class);
            dialogService.putExtra("orderNum", orderNum);
            dialogService.putExtra("isOldOrder", true);
            startService(dialogService);
            LogUtil.d("窗口", "加入旧窗口");

        }
        downTimer.cancel();
    }

    // 拨打电话
    public void call(View view) {
        // Opens the order detail screen and then the dialer for the start address's phone number,
        // stops the post-grab timer and closes the offer.
        Intent intent = new Intent(GetuiDialogActivity.this,
                OrderDetailActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + model.getStartAddress().tel));
        // 启动
        startActivity(mIntent);
        downTimer2.cancel();
        finishDialog();
    }

    // 关闭
    public void close(View view) {

        finishDialog();

    }

    /**
     * Message codes: 1 polls the status again; -1 and 0 mark the order as cancelled or taken; 2
     * closes after a successful grab; 3 closes after a result has been shown; 4 refreshes the call
     * countdown text. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {// 重新获取订单状态
            getOrderGradStatus(orderNum);
        } else if (msg.what == -1) {// 订单被取消
            downTimer.cancel();
            EventBus.getDefault().post(
                    new UpdataListEven(orderNum));
            // The cover and status text take the place of distance and fare, the controls stop
            // taking clicks and speech pauses. Message 3 closes the screen 2 s later, leaving time
            // to read the result.
            mCoverView.setVisibility(View.VISIBLE);
            mStatus.setText("已取消");
            mDistance.setVisibility(View.GONE);
            mFare.setVisibility(View.GONE);
            mStatus.setVisibility(View.VISIBLE);
            mKnock.setClickable(false);
            mSoundIMG.setClickable(false);
            mSlidingDrawer.setClickable(false);
            BaiduTTSUtil.pause();
            handler.sendEmptyMessageDelayed(3, 2000);

        } else if (msg.what == 0) {// 订单被抢
            // Same display as the cancelled case, with a different status text.
            downTimer.cancel();
            EventBus.getDefault().post(
                    new UpdataListEven(orderNum));
            mCoverView.setVisibility(View.VISIBLE);
            mStatus.setText("已被抢");
            mDistance.setVisibility(View.GONE);
            mFare.setVisibility(View.GONE);
            mStatus.setVisibility(View.VISIBLE);
            mKnock.setClickable(false);
            mSoundIMG.setClickable(false);
            mSlidingDrawer.setClickable(false);
            BaiduTTSUtil.pause();
            handler.sendEmptyMessageDelayed(3, 2000);
        } else if (msg.what == 2) {
            // The grab timer is stopped first, so its onFinish cannot re-queue an order that was
            // just grabbed.
            downTimer.cancel();
            EventBus.getDefault().post(new OrderDoingEvent("FirstEvent btn clicked"));
            EventBus.getDefault().post(new ClickEvent(0));
            finishDialog();
        } else if (msg.what == 3) {
            finishDialog();
        } else if (msg.what == 4) {
            // leftTime is in milliseconds, so 25,600 shows 25秒.
            mCallSecond.setText(leftTime / 1000 + "秒");
        }
        return false;
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the offer through finishDialog, so the close event and flag are set; the key
        // then continues to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finishDialog();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭对话框
     */
    private void finishDialog() {
        // Every close path ends here. RefreshHomePageEvent(0) is posted and Config.iscloseDialog
        // is set before finish, so the closed state is visible at once rather than only after
        // onDestroy.
        EventBus.getDefault().post(new RefreshHomePageEvent(0));
        LogUtil.d(TAG, "finish设为true了");
        Config.iscloseDialog = true;
        GetuiDialogActivity.this.finish();
    }

    /**
     * Registered in initMapView; taps on the map have no effect.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Returning false does not consume the marker click.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Handles the single location result the client delivers before it is stopped. It saves a
     * readable address and the current time to preferences, keeps the coordinates in mylat and
     * mylon, and puts the current-position marker on the map once.
     */
    public class MyLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation location) {
            // The address is preferred; otherwise the description is used with every 在 removed.
            // Nothing is saved when both are empty.
            if (!StringUtil.isEmpty(location.getAddress()) || !StringUtil.isEmpty(location.getDescription())) {
                if (!StringUtil.isEmpty(location.getAddress())) {

                    sp.setStringData("addrStr", String.valueOf(location.getAddress()));
                } else {

                    sp.setStringData("addrStr", String.valueOf(location.getDescription()).replaceAll("在", ""));
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(new Date());
                sp.setStringData("time", date);
            }

            // This buffer only feeds the debug log.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            /**
             * 定位完成的时间
             */
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            /**
             * 获取定位类型
             */
            sb.append(location.getLocationType());
            sb.append("\nlatitude : ");
            /**
             * 获取纬度
             */
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            /**
             * 获取经度
             */
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append("\naddr : ");

            /**
             * 地址信息
             */
            sb.append(location.getAddress());
            mylat = location.getLatitude();
            mylon = location.getLongitude();
            if (isFirstLocation) {
                isFirstLocation = false;
                setMarker(mylat, mylon, 3);
            }
            LogUtil.d("pcw", "lat : " + mylat + " lon : " + mylon);


            LogUtil.d("BaiduLocationApiDem", sb.toString());
            // Stopping after the first result means the 5000 ms interval set in initLocation does
            // not produce repeated updates here.
            myLocationClient.stopLocation();
            myLocationClient.unRegisterLocationListener(this);
        }
    }

    /**
     * Coordinates of the latest location result from MyLocationListener.
     */
    private double mylat;
    private double mylon;
    private DrivingRouteOverlay overlay;
    /**
     * Latest driving route result, set in onDriveRouteSearched.
     */
    DriveRouteResult route = null;

}
