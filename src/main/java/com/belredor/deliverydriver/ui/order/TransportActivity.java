/*
 * Runs the screen for one in-progress delivery order. It loads the order snapshot for the id extra
 * and shows either the pickup view (status 6) or the transport view (status 10, 11 or 7). The
 * bottom button then sends arrival or unload reports. Each report posts the coordinates stored in
 * SPHelper, and the returned code decides the next step: refetch the snapshot, move to
 * LoadingActivity, or show a warning whose confirmation resends the report with isForce true. An
 * AMap location client supplies the device position used as the start point for in-app navigation,
 * while lat and lng hold the target taken from the snapshot. EventBus events from elsewhere can
 * refresh, close or redirect this screen.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.model.NaviLatLng;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.google.gson.Gson;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.common.BaseActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.GoToSenderModel;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.data.TransportModel;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.GiveupEvent;
import com.belredor.deliverydriver.model.OrderFinishEvent;
import com.belredor.deliverydriver.model.RefreshFragmentEvent;
import com.belredor.deliverydriver.model.RefreshTransportEvent;
import com.belredor.deliverydriver.model.setCurrentEvent;
import com.belredor.deliverydriver.ui.order.AMapNav.AMapNaviViewActivity;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.SPTipHelper;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.utils.baidutts.BaiduTTSUtil;
import com.belredor.deliverydriver.view.CountdownTextView;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import zhy.com.highlight.HighLight;

/**
 * 运货中模块
 */

public class TransportActivity extends BaseActivity implements AMapLocationListener {
    private CountdownTextView countDown;
    private TextView detail;
    private Button changePoint;
    private ImageView address_img;
    private TextView pointStatusName;
    private TextView pointAddress;
    private View pointContactView;
    private TextView pointContactInfo;
    private Button btn_sure;
    private ImageView call_img;
    private View left_view;
    /**
     * Holds the last key-check result text written by onAuthResult in initNavi; status 0 gives the
     * success text, anything else the failure text plus the engine message.
     */
    String authinfo = null;
    private View waitView;
    private TextView waitRemaid;
    /**
     * External storage root, set by initDirs and handed to the Baidu navigation engine in
     * initNavi; it stays null when storage is not mounted.
     */
    private String mSDCardPath = null;
    private static final String APP_FOLDER_NAME = "cz_baidu";
    /**
     * Endpoints built on Config.namesPaceNew: simpledetail is fetched with GET, the three report
     * endpoints are posted, and waitingffeeUrl is only opened as a page in WebViewActivity.
     */
    private String simpledetail = Config.namesPaceNew + "/v230/order/driver/simpledetail";
    private String arrivesender = Config.namesPaceNew + "/v230/order/driver/arrivesender";
    private String arrivedestination = Config.namesPaceNew + "/v230/order/arrivedestination";
    private String unload = Config.namesPaceNew + "/v230/order/unload";
    private String waitingffeeUrl = Config.namesPaceNew + "/v230/order/waitingffee";
    private MainModelNew model;
    private String TAG = "TransportActivity";
    private TextView tvRight;
    private NaviLatLng mEndLatlng;
    private NaviLatLng mStartLatlng;
    private View call_view;
    /**
     * Only one of the two models is filled per snapshot, chosen by status in simpledetail. call()
     * reads goToSenderModel and the transport actions read transportModel, so each assumes a
     * matching snapshot has already arrived.
     */
    public GoToSenderModel goToSenderModel = null;
    public TransportModel transportModel = null;
    /**
     * Navigation target from the latest snapshot; both stay 0 until then, which navigation()
     * treats as having no position.
     */
    private double lat;//导航的lat
    private double lng;//导航的lng
    /**
     * Device position from the last successful location fix, passed as the start point by
     * routeplanToNavi; both are 0 before the first fix.
     */
    private double mylng;//定位的lng
    private double mylat;//定位的lat
    private String orderNum;
    private int status;//订单状态
    private Alert2Dialog alertDialog;
    private Alert2Dialog alertDialog2;
    /**
     * Set true in onCreate so that the first location fix only records the position instead of
     * posting an arrival report.
     */
    private boolean isFirstIn;
    private SPHelper sp;
    private SPTipHelper spTip;
    private TextView waitingFeeIntro;

    /**
     * Shared across instances: each TransportActivity adds itself in onCreate and removes itself
     * in onDestroy, and DemoRoutePlanListener scans the list before opening the guide screen.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();
    private Context context;
    private HighLight mHightLight;

    /**
     * Order matters here. initData must run before simpledetail because the request reads sp and
     * orderNum. setLocation must create mLocationClient before startLocation is called. isFirstIn
     * is set before location starts, so the first fix is only recorded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activityList.add(this);
        addContentView(R.layout.transport_activity);
        EventBus.getDefault().register(this);
        initData();
        initView();
        simpledetail();
        setLocation();
        isFirstIn = true;
        //开始定位
        mLocationClient.startLocation();
    }

    /**
     * orderNum comes from the id extra. It is sent with every request and forwarded to each screen
     * opened from here; a missing extra leaves it null.
     */
    private void initData() {
        sp = SPHelper.make(getApplicationContext());
        spTip = SPTipHelper.make(getApplicationContext());
        orderNum = getIntent().getStringExtra("id");
    }


    /**
     * Only binds views and click handlers. Texts that depend on the order are filled later by
     * initGoToSenderView or iniTransportView once simpledetail answers.
     */
    private void initView() {
        call_view = findViewById(R.id.call_view);
        waitView = findViewById(R.id.waitView);
        detail = (TextView) findViewById(R.id.detail);
        waitRemaid = (TextView) findViewById(R.id.waitRemaid);
        pointContactView = findViewById(R.id.pointContactView);
        address_img = (ImageView) findViewById(R.id.address_img);
        call_img = (ImageView) findViewById(R.id.call_img);
        pointStatusName = (TextView) findViewById(R.id.pointStatusName);
        pointAddress = (TextView) findViewById(R.id.pointAddress);
        countDown = (CountdownTextView) findViewById(R.id.countDown);
        waitingFeeIntro = (TextView) findViewById(R.id.waitingFeeIntro);

        // Builds the link text from a string resource with HTML markup. The click opens the order
        // detail with request code 0, the same as checkDetail.
        detail.setText(Html.fromHtml(getString(R.string.detail, "《查看订单》")));
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransportActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", orderNum);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Opens the wait-fee page in WebViewActivity, passing a fixed title and waitingffeeUrl as
        // the url extra.
        waitingFeeIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransportActivity.this, WebViewActivity.class);
                intent.putExtra("title", "等候费");
                intent.putExtra("url", waitingffeeUrl);
                startActivity(intent);
            }
        });

        pointContactInfo = (TextView) findViewById(R.id.pointContactInfo);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        changePoint = (Button) findViewById(R.id.changePoint);
        left_view = findViewById(R.id.left_view);
        // The reassign action starts hidden and is made visible only in the status 6 branch of
        // simpledetail. Its tap opens the confirmation from showAlertDialog2.
        tvRight = (TextView) findViewById(R.id.title_view_tv_right);
        tvRight.setText("申请改派");
        tvRight.setTextSize(16);
        tvRight.setVisibility(View.GONE);
        tvRight.setClickable(true);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog2("温馨提示", "\n" +
                        "1、申请改派将会降低您的服务信誉，建议您\n" +
                        "与货主沟通，由货主取消则不会影响你的信誉；\n" +
                        "2、此订单将重新推送给其他司机；\n" +
                        "3、申请改派后您将不用服务此单");
            }
        });
        call_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // transportModel is set only for status 10, 11 or 7, and this icon is shown only by
                // iniTransportView.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + transportModel.getTel()));
                startActivity(intent);
            }
        });
    }

    /**
     * Creates the directory together with any missing parents; a path that already exists is left
     * as it is.
     */
    private void makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Copies an asset to dest in 1024-byte chunks. It overwrites when isCover is true and
     * otherwise copies only when dest does not exist yet. Open, read and write errors are printed
     * and swallowed, and both streams are closed in finally.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Speech text from the navigation engine's TTS callback reaches BaiduTTSUtil through here.
     */
    private void speak(String speakTxt) {
        BaiduTTSUtil.speak(speakTxt);
    }

    /**
     * Configures the AMap client for continuous updates every 5 seconds in high-accuracy mode,
     * without GPS priority. It asks for address lookup, uses a 30-second network timeout and
     * allows cached fixes. setLocationProtocol is static, so the HTTPS choice applies beyond this
     * client. onLocationChanged stops the client after each callback, so each startLocation yields
     * one fix.
     */
    private void setLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //连续定位
        mLocationOption.setOnceLocation(false);
        mLocationOption.setOnceLocationLatest(false);
        //是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否gps优先
        mLocationOption.setGpsFirst(false);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(30000);
        //设置定位间隔
        mLocationOption.setInterval(5000);
        //设置是否开启定位缓存机制
        mLocationOption.setLocationCacheEnable(true);
        //设置http协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否使用传感器
        mLocationOption.setSensorEnable(false);
        //设置是否开启wifi扫描
        mLocationOption.setWifiScan(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Undoes what onCreate set up: removes the static list entry, destroys the location client and
     * unregisters from EventBus, and also pauses BaiduTTSUtil playback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activityList.remove(this);
        mLocationClient.onDestroy();
        BaiduTTSUtil.pause();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fetches the order snapshot and redraws the screen from it. It runs at start, after a
     * successful unload or a non-final arrival, and on RefreshTransportEvent. The loading
     * indicator is dismissed on every path, including a body that is not valid JSON, which is
     * dropped without a message.
     */
    private void simpledetail() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        showLoading();
        FinalHttp.fp.get(simpledetail, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObj.optInt("code");
                // 2000000 is the only code handled as success. The order status picks the model: 6
                // fills goToSenderModel, and 10, 11 or 7 fill transportModel. Any other status leaves
                // the screen and the navigation target as they were.
                if (code == 2000000) {
                    // The data object is read twice: once as a JSONObject to get the status, then
                    // as a string so Gson can map it into the model for that status.
                    JSONObject jsonObject = jsonObj.optJSONObject("data");
                    status = jsonObject.optInt("status");
                    Gson gson = new Gson();
                    if (status == 6) {
                        goToSenderModel = gson.fromJson(jsonObj.optString("data"), GoToSenderModel.class);
                        tvRight.setVisibility(View.VISIBLE);
                        lat = goToSenderModel.getLat();
                        lng = goToSenderModel.getLng();
                        initGoToSenderView();
                    }
                    if (status == 10 || status == 11 || status == 7) {
                        transportModel = gson.fromJson(jsonObj.optString("data"), TransportModel.class);
                        lat = transportModel.getLat();
                        lng = transportModel.getLng();
                        iniTransportView();
                    }
                } else {
                    Toast.makeText(activity, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Reports arrival at the pickup point; isForce is sent as the text true or false. Code 4030002
     * opens the warning dialog, whose confirmation resends with isForce true. Code 4030001 posts
     * OrderFinishEvent, which this activity receives itself to open the order detail and close.
     */
    private void arrivesender(boolean isForce) {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        // Coordinates come from the SPHelper keys longitude and latitude, not from mylng and
        // mylat; an empty string is sent when none is stored.
        params.put("lng", sp.getStringData("longitude", ""));
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("isForce", isForce + "");
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(arrivesender, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObj.optInt("code");
                if (code == 2000000) {
                    // On success the order moves on to LoadingActivity with the order id and the
                    // model field in its extras, and this screen closes.
                    Intent intent = new Intent(TransportActivity.this, LoadingActivity.class);
                    intent.putExtra("id", orderNum);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else if (code == 4030002) {

                    showAlertDialog("警告", jsonObj.optString("msg"));
                } else if (code == 4030001) {
                    EventBus.getDefault().post(new OrderFinishEvent());
                } else {
                    Toast.makeText(activity, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Posts four events to other subscribers before the base implementation runs: a refresh tagged
     * ongoing, then ClickHasOrderEvent, setCurrentEvent(0) and ClickEvent(0), always in this
     * order.
     */
    @Override
    protected void doFinish() {
        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
        EventBus.getDefault().post(new ClickHasOrderEvent());
        EventBus.getDefault().post(new setCurrentEvent(0));
        EventBus.getDefault().post(new ClickEvent(0));

        super.doFinish();
    }

    /**
     * Reports unloading finished at the current stop, numbered by getPresentDestination. Success
     * refetches the snapshot so iniTransportView redraws for the next state; any other code only
     * shows the server message.
     */
    private void unload() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("lng", sp.getStringData("longitude", ""));
        params.put("num", transportModel.getPresentDestination() + "");
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(unload, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObj.optInt("code");
                if (code == 2000000) {
                    simpledetail();
                } else {
                    Toast.makeText(activity, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Closes this screen without any further request whenever a GiveupEvent is posted.
     */
    @Subscribe
    public void onEventMainThread(GiveupEvent event) {
        finish();
    }

    /**
     * Reached from arrivesender code 4030001 or from any other poster. It shows the order detail
     * in place of this screen.
     */
    @Subscribe
    public void onEventMainThread(OrderFinishEvent event) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("id", orderNum);
        startActivity(intent);
        finish();
    }

    /**
     * Confirms reassignment. The cancel callback opens GiveupActivity for a result with request
     * code 3, while callBack only dismisses. A new dialog replaces alertDialog2 on every tap.
     */
    public void showAlertDialog2(String title, String content) {
        alertDialog2 = new Alert2Dialog(this, title, content);
        alertDialog2.setLeftBtnText("确定改派");
        alertDialog2.setRightBtnText("不改派了");
        alertDialog2.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                alertDialog2.dismiss();
            }

            @Override
            public void call() {

            }

            @Override
            public void cancel() {
                Intent intent = new Intent(TransportActivity.this, GiveupActivity.class);
                intent.putExtra("id", orderNum);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        alertDialog2.show();

    }

    /**
     * Lets any poster trigger a fresh snapshot, which redraws the view for the returned status.
     */
    @Subscribe
    public void onEventMainThread(RefreshTransportEvent event) {
        simpledetail();
    }

    /**
     * Opens the in-app AMap navigation screen with the device position as start and the given
     * target. Until a fix arrives, mylng and mylat are still 0.
     */
    private void routeplanToNavi(double lng, double lat) {
        Intent intent = new Intent(TransportActivity.this, AMapNaviViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("mylng", mylng);
        bundle.putDouble("mylat", mylat);
        bundle.putDouble("lng", lng);
        bundle.putDouble("lat", lat);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*
    *
     * 站点到达
     * account 账号 必填
     * orderNum 订单号 必填
     * lat 当前位置经纬度 必填
     * lng 当前位置经纬度 必填
     * isForce 强制完成标志<br/>true 强制完成<br/>false 非强制完成 必填
     * num 接货点序号 必填*/
    private void arrivedestination(boolean isForce) {
        // num is read from the transportModel of the latest snapshot, so this needs a status 10 or
        // 11 snapshot first.
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        params.put("orderNum", orderNum);
        params.put("lng", sp.getStringData("longitude", ""));
        params.put("lat", sp.getStringData("latitude", ""));
        params.put("isForce", isForce + "");
        params.put("num", transportModel.getPresentDestination() + "");
        showLoading();
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(arrivedestination, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult t) {
                dismissLoading();
                LogUtil.d(TAG, "result->" + t.baseJson);

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(t.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                int code = jsonObj.optInt("code");
                if (code == 2000000) {
                    // At the last stop, for example present 3 of total 3, the order moves to
                    // LoadingActivity and the ongoing list refresh is posted. At 2 of 3, the
                    // snapshot is refetched and the button shows the unload text even before the
                    // refetch answers.
                    if (transportModel.getPresentDestination() == transportModel.getTotalDestination()) {
                        Intent intent = new Intent(TransportActivity.this, LoadingActivity.class);
                        intent.putExtra("id", orderNum);
                        startActivity(intent);
                        EventBus.getDefault().post(new RefreshFragmentEvent("ongoing"));
                        finish();
                    } else {
                        simpledetail();
                        left_view.setVisibility(View.GONE);
                        btn_sure.setText("卸货完毕");
                    }
                } else if (code == 4030000) {

                    showAlertDialog("警告", jsonObj.optString("msg"));
                } else {
                    Toast.makeText(activity, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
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
     * Pickup layout: shows call_view and hides the destination contact row and the call icon. The
     * address reads name, then the custom address in brackets when non-empty, then the address.
     * For example, name A, custom B and address C give A(B)(C); an empty custom part gives A(C).
     */
    private void initGoToSenderView() {
        tvTitle.setText("前往提货点");
        pointAddress.setText(goToSenderModel.getAddressName() +
                (goToSenderModel.getCustomAddress() != null && !"".equals(goToSenderModel.getCustomAddress()) ? "(" + goToSenderModel.getCustomAddress() + ")" : "") +
                "(" + goToSenderModel.getAddress() + ")");
        call_view.setVisibility(View.VISIBLE);
        pointContactView.setVisibility(View.GONE);
        call_img.setVisibility(View.GONE);
        pointStatusName.setText("提货点");
        address_img.setBackgroundResource(R.drawable.main_start);
    }

    /**
     * Draws the destination layout from transportModel. It can run many times as simpledetail is
     * refetched, so views it sets stay that way until the next call changes them.
     */
    private void iniTransportView() {
        // Wait display by payer. For payer 1, only waitRemaid is shown, and only once arrived. For
        // payer 2, waitView is shown and the countdown starts from getWaitTime once arrived. Any
        // other payer leaves both views as they were.
        if (transportModel.getPayer() == 1) {
            if (transportModel.isArrive()) {
                waitView.setVisibility(View.GONE);
                waitRemaid.setVisibility(View.VISIBLE);

            } else {
                waitView.setVisibility(View.GONE);
                waitRemaid.setVisibility(View.GONE);
            }

        } else if (transportModel.getPayer() == 2) {
            if (transportModel.isArrive()) {
                waitView.setVisibility(View.VISIBLE);
                countDown.init(null, transportModel.getWaitTime());
                countDown.start(0);
                waitRemaid.setVisibility(View.GONE);
            } else {
                waitView.setVisibility(View.GONE);
                waitRemaid.setVisibility(View.GONE);
            }

        }
        tvTitle.setText("运货中");
        pointAddress.setText(transportModel.getAddressName() +
                (transportModel.getCustomAddress() != null && !"".equals(transportModel.getCustomAddress()) ? "(" + transportModel.getCustomAddress() + ")" : "") +
                "(" + transportModel.getAddress() + ")");
        pointContactInfo.setText(transportModel.getContactor() + transportModel.getTel());
        // Before arrival the button reports arrival. For example, total 3 and present 2 give
        // 到达目的地2, while a single stop, 1 of 1, gives 到达目的地 with no number. After arrival it shows
        // the unload text and the left view is hidden.
        if (transportModel.isArrive()) {
            btn_sure.setText("卸货完毕");
            left_view.setVisibility(View.GONE);
        } else {

            btn_sure.setText(
                    transportModel.getTotalDestination() == 1 && transportModel.getPresentDestination() == transportModel.getTotalDestination() ? "到达目的地" : "到达目的地" + transportModel.getPresentDestination());
            changePoint.setVisibility(View.VISIBLE);
            left_view.setVisibility(View.VISIBLE);
        }
        call_view.setVisibility(View.GONE);
        pointContactView.setVisibility(View.VISIBLE);
        call_img.setVisibility(View.VISIBLE);
        // Label examples: 2 of 3 gives 目的地2/3, and 1 of 1 gives 目的地. The icon is main_pass while
        // stops remain and main_end at the last stop; a present value above the total keeps the
        // previous icon.
        pointStatusName.setText(transportModel.getTotalDestination() == 1 && transportModel.getPresentDestination() == transportModel.getTotalDestination()
                ? "目的地" : "目的地" + transportModel.getPresentDestination() + "/" + transportModel.getTotalDestination());

        if (transportModel.getPresentDestination() < transportModel.getTotalDestination()) {
            address_img.setBackgroundResource(R.drawable.main_pass);
        } else if (transportModel.getPresentDestination() == transportModel.getTotalDestination()) {
            address_img.setBackgroundResource(R.drawable.main_end);
        }
    }

    /**
     * Layout click handler that goes straight to the in-app navigator, whereas navigation(View)
     * first tries the external map app.
     */
    public void appNavigation(View view) {
        routeplanToNavi(lng, lat);
    }

    /**
     * Warning shared by both arrival reports. The cancel callback resends with isForce true,
     * choosing arrivesender for status 6 and arrivedestination for 10 or 11; any other status does
     * nothing.
     */
    public void showAlertDialog(String title, String content) {
        alertDialog = new Alert2Dialog(this, title, content);
        alertDialog.setLogo(R.drawable.warming);
        alertDialog.setLeftBtnText("已到达");
        alertDialog.setRightBtnText("还没到");
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
            }

            @Override
            public void call() {

            }

            @Override
            public void cancel() {
                if (status == 6) {
                    arrivesender(true);
                }
                if (status == 10 || status == 11) {
                    arrivedestination(true);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * A target of 0 in either coordinate counts as missing, which holds until simpledetail has
     * answered. Otherwise the external map app is launched by package when isInstallByread finds
     * it, and the in-app navigator is used when it does not.
     */
    private void navigation() {


        if (lng == 0 || lat == 0) {


            ToastUtil.showToastLong(this, "无法获取定位");

        } else {
            // The URI carries the target lat and lng as stored, with no coordinate conversion.
            Intent autonavi = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=税源地图" + "&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
            autonavi.setPackage("com.autonavi.minimap");
            boolean autonaviInstalled = isInstallByread("com.autonavi.minimap");
            if (autonaviInstalled) {
                startActivity(autonavi);
            } else {
                routeplanToNavi(lng, lat);
            }
        }
    }

    /**
     * Reports a package as installed when a directory named after it exists under /data/data.
     */
    private boolean isInstallByread(String pkg){
        return  new File("/data/data/"+pkg).exists();
    }

    /**
     * Builds a Baidu Maps intent URI to the target, converted from GPS to Baidu coordinates. It
     * starts the intent when the Baidu Maps package directory exists and otherwise shows an
     * install hint.
     */
    private void checkAutonavi() {



        LatLng latLng = new LatLng(lat, lng);
        Intent intent = null;
        try {
            intent = Intent.getIntent("intent://map/navi?location=" + getConvert(latLng).latitude +
                    "," + getConvert(latLng).longitude + "&type=TIME&src=thirdapp.navi.hndist.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        //百度
        boolean baiDuInstalled = isInstallByread("com.baidu.BaiduMap");
        if (baiDuInstalled) {

            startActivity(intent);

        } else {
            Toast.makeText(this, "请安装百度地图或高德地图", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Converts a GPS coordinate into the Baidu map coordinate system with CoordinateConverter;
     * checkAutonavi calls it once for each component.
     */
    private LatLng getConvert(LatLng latlng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(latlng);
        return converter.convert();
    }

    /**
     * Layout click handler for the navigation button; the choice between external app and in-app
     * navigator is made in navigation().
     */
    public void navigation(View view) {

        navigation();
    }

    /**
     * Dials the sender phone from goToSenderModel, which only a status 6 snapshot fills.
     */
    public void call(View view) {
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + goToSenderModel.getSendTel())));
    }

    /**
     * Main button handler. The arrived status 10 check comes first so that an arrived order
     * unloads instead of reporting arrival again. Status 11 always reports arrival, and status 7
     * or 0 does nothing.
     */
    public void todo(View view) {

        if (status == 10 && transportModel.isArrive()) {
            unload();
        } else if (status == 6) {
            arrivesender(false);
        } else if (status == 10 || status == 11) {
            arrivedestination(false);
        }


    }

    /**
     * Opens the drop-point change screen for the current stop. isWayPoint is true for any stop
     * before the last, for example 2 of 3, and false at 3 of 3.
     */
    public void changePoint(View view) {
        Intent intent = new Intent(this, ChangePointActivity.class);
        intent.putExtra("address", transportModel.getAddressName() + "(" + transportModel.getAddress() + ")");
        intent.putExtra("id", orderNum);
        intent.putExtra("isWayPoint", transportModel.getPresentDestination() != transportModel.getTotalDestination());
        intent.putExtra("num", transportModel.getPresentDestination());
        startActivity(intent);
    }

    /**
     * Layout click handler with the same effect as tapping the detail link: the order detail opens
     * with request code 0.
     */
    public void checkDetail(View view) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("id", orderNum);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Created in setLocation, started once in onCreate, stopped at the end of every callback and
     * destroyed in onDestroy.
     */
    private AMapLocationClient mLocationClient;

    /**
     * Loading is dismissed first on every callback. A fix with error code 0 updates mylng and
     * mylat; after the first such fix, any later one sends a non-forced arrival report for status
     * 6, 10 or 11. A failed fix changes nothing except that the client is stopped.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        dismissLoading();
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            mylng = amapLocation.getLongitude();

            mylat = amapLocation.getLatitude();
            LogUtil.d("lina", "mylng--->" + mylng + "mylat--->" + mylat);
            if (!isFirstIn) {
                if (status == 6) {
                    arrivesender(false);
                }

                if (status == 10 || status == 11) {

                    arrivedestination(false);
                }
            } else {
                isFirstIn = false;
            }
        }
        mLocationClient.stopLocation();
    }

    /**
     * Returns the external storage root only when the storage state is mounted, else null.
     */
    private String getSdcardDir()    //获取sd卡目录
    {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Sets mSDCardPath and creates the APP_FOLDER_NAME folder under it. It returns false when
     * storage is not mounted or mkdirs throws, and true otherwise, including when the folder
     * already exists.
     */
    private boolean initDirs() {

        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null)
            return false;

        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }

    /**
     * Relies on mSDCardPath from initDirs. Starts the Baidu navigation engine with this activity's
     * TTS callback, handler and play-state listener. Loading is dismissed on start, success or
     * failure, and success applies initSetting.
     */
    private void initNavi() {
        // 初始化导航引擎
        showLoading("百度导航引擎初始化中");
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void initStart() {
                dismissLoading();
            }

            @Override
            public void initSuccess() {
                dismissLoading();
                initSetting();
            }

            @Override
            public void initFailed() {

                dismissLoading();
                Toast.makeText(TransportActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }
        }, mTTSCallback, ttsHandler, ttsPlayStateListener);
    }


    /**
     * Route-plan callback that holds the start node. onJumpToNavigator opens BNDemoGuideActivity
     * with the node under ROUTE_PLAN_NODE, unless an activity in activityList has a class name
     * ending in BNDemoGuideActivity.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {

            for (Activity ac : activityList) {

                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Intent intent = new Intent(TransportActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, (BNRoutePlanNode) mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        @Override
        public void onRoutePlanFailed() {
            // Every route-plan failure shows the same too-close message, whatever the cause.
            Toast.makeText(TransportActivity.this, "与目的地太近", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Bundle key under which the route plan node is passed to BNDemoGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";
    /**
     * Passes navigation speech to BaiduTTSUtil through speak; every other callback only logs.
     * playTTSText and getTTSState return 1 in every case.
     */
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {
        @Override
        public void stopTTS() {
            Log.e("test_TTS", "stopTTS");
            LogUtil.d(TAG, "stopTTS");

        }

        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
            LogUtil.d(TAG, "resumeTTS");

        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
            LogUtil.d(TAG, "releaseTTSPlayer");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt);
            LogUtil.d(TAG, "playTTSText_" + speech + "_" + bPreempt);
            speak(speech);
            return 1;
        }

        @Override
        public void phoneHangUp() {
            Log.e("test_TTS", "phoneHangUp");
            LogUtil.d(TAG, "phoneHangUp");

        }

        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling");
            LogUtil.d(TAG, "phoneCalling");

        }

        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS");
            LogUtil.d(TAG, "pauseTTS");

        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
            LogUtil.d(TAG, "initTTSPlayer");

        }

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            LogUtil.d(TAG, "getTTSState");
            return 1;
        }
    };
    /**
     * Messages whose what is 1 or 2 show the start and end toasts, and all others are ignored. The
     * handler is given to the navigation engine in initNavi.
     */
    private Handler ttsHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case 1: {
                    showToastMsg("Handler : TTS play start");
                }
                break;
                case 2: {
                    showToastMsg("Handler : TTS play end");
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Play-state listener given to the navigation engine; both callbacks only show a toast.
     */
    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
        @Override
        public void playEnd() {
            showToastMsg("TTSPlayStateListener : TTS play end");
        }

        @Override
        public void playStart() {
            showToastMsg("TTSPlayStateListener : TTS play start");
        }
    };

    /**
     * Runs after the engine reports a successful init; each of the three settings is given the
     * value 1.
     */
    private void initSetting() {
        // 显示全程路况条
        BNaviSettingManager
                .setShowTotalRoadConditionBar(1);
        // 设置语音播报模式
        BNaviSettingManager.setVoiceMode(1);
        // 设置实时路况
        BNaviSettingManager
                .setRealRoadCondition(1);

    }

    /**
     * Posts through runOnUiThread so the TTS listener and handler can call it from any thread.
     */
    public void showToastMsg(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TransportActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
