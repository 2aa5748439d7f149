/*
 * Main tabbed screen of the driver app. It builds five tabs whose fragments are created on first
 * use and then swapped by hide/show, and it starts AMap location once the fine-location permission
 * is granted. On startup it calls the server for user info, push timing settings, evaluation
 * labels and a freeze check, and saves the results through SPHelper. EventBus events, including
 * the ClickEvent this class posts on every tab click, drive tab changes, red-dot updates and
 * repeats of the push-config and freeze requests. setUpData needs sp, mSignMessage, fistSharedPre
 * and mHomeIndicator, which setUpView assigns, so setUpView must run first. A freeze response
 * opens a dialog that logs out, clears stored data and opens the login page.
 */
package com.belredor.deliverydriver.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.DeliverydriverApplication;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.api.AuthAPI;
import com.belredor.deliverydriver.common.BActivity;
import com.belredor.deliverydriver.common.WebViewActivity;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.PushEnum;
import com.belredor.deliverydriver.db.AdvertisementImpl;
import com.belredor.deliverydriver.db.SignMessageImpl;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.model.AdvertisementMode;
import com.belredor.deliverydriver.model.ClearQueueEvent;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.ClickHasOrderEvent;
import com.belredor.deliverydriver.model.ExitEvent;
import com.belredor.deliverydriver.model.MessageChangeStatus;
import com.belredor.deliverydriver.model.RefreshTaskEvent;
import com.belredor.deliverydriver.model.ServerFinishEvent;
import com.belredor.deliverydriver.model.Tab;
import com.belredor.deliverydriver.model.TabChangeEvent;
import com.belredor.deliverydriver.receiver.MyDialogActivity;
import com.belredor.deliverydriver.service.AdvertisementService;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.service.GetuiIntentService;
import com.belredor.deliverydriver.ui.find.FindFragment;
import com.belredor.deliverydriver.ui.home.HomeListFragment;
import com.belredor.deliverydriver.ui.home.ITabFragment;
import com.belredor.deliverydriver.ui.message.MessageListFragment;
import com.belredor.deliverydriver.ui.mine.MineFragment;
import com.belredor.deliverydriver.ui.order.OrderFragment;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.DeviceUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.MD5Utils;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.ScreenObserver;
import com.belredor.deliverydriver.utils.StringUtil;
import com.belredor.deliverydriver.utils.ToastUtil;
import com.belredor.deliverydriver.utils.UpdateUtil;
import com.belredor.deliverydriver.view.tab.TabIndicator;
import com.belredor.deliverydriver.widgets.dialog.Alert2Dialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener on mHomeIndicator in setUpView and as the listener on
 * mLocationClient in setLocation, so tab clicks and location results both arrive here.
 */
public class NMainActivity extends BActivity implements TabIndicator.OnTabClickListener,AMapLocationListener {
    private static final String TAG = "NMainActivity";
    private Toolbar mToolbar;
    private ITabFragment baseFragment;
    public TabIndicator mHomeIndicator;
    private ArrayList<Tab> tabs = null;
    private SPHelper sp;
    /**
     * Extras from the latest launch or new intent, read by receiveDataFromPreActivity and replaced
     * on each call.
     */
    private int keyId=0;
    private String text =null;
    private String orderNum =null;
    /**
     * Endpoint URLs are all built on Config.namesPaceNew; each is used by exactly one request
     * method below.
     */
    private String logout = Config.namesPaceNew+"/v222/user/logout";//退出url
    private String preventrefreshorder = Config.namesPaceNew+"/v301/user/preventrefreshorder";//冻结url
    private String pushPopupPropUrl = Config.namesPaceNew + "/v230/order/pushpopupprop";
    private String evaluationlabels = Config.namesPaceNew + "/v230/order/evaluationlabels";// 领取评价标签
    private String dataUrl = Config.namesPaceNew +"/v232/user/userinfo";
    private Alert2Dialog alertDialog;
    private static final int REQUEST_CODE = 12;
    /**
     * Static handle to the most recent instance; onDestroy clears it only when it still points at
     * this instance, so destroying an older instance leaves a newer one in place.
     */
    public static Activity activity;
    private ScreenObserver mScreenObserver = null;
    private SignMessageImpl mSignMessage;
    /**
     * Message count read from the "first" preferences and compared with the local SignMessage
     * store to decide the message-tab dot.
     */
    private int mMessageListSize = 0;
    /**
     * Separate "first" preferences file holding the "listSize" and "count" keys that
     * getChangeMessageRedDotShowStatus reads.
     */
    private SharedPreferences fistSharedPre;
    private AdvertisementImpl mAdvertisementImpl;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_new_main, -1, 2);
        // Runtime permission checks apply only from API 23. On older versions the permission is
        // granted at install, so location starts straight away.
        if (Build.VERSION.SDK_INT > 22) {//23以上进行权限判断

            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is what onRequestPermissionsResult matches; location starts there
                // if the user grants it.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);

            }else {
                setLocation();
            }

        } else {
            setLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void setUpView() {
        // Only shows a warning toast when permission is missing; the request itself is made in
        // setUpContentView.
        chechLocationPermission();
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), GetuiIntentService.class);
        // Must be registered before any @Subscribe handler here can fire; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        sp = SPHelper.make(this);
        LogUtil.d(TAG, "clientid:" + sp.getStringData("clientid", ""));
        fistSharedPre = getSharedPreferences("first", Context.MODE_PRIVATE);
        //默认进去设置首页
        sp.setBooleanData("isGoosHome", true);
        sp.setBooleanData("isBusHome", false);
        mSignMessage = new SignMessageImpl();
        // Published in the static field so code outside this class can reach the running main
        // screen.
        activity = this;
        mHomeIndicator = (TabIndicator) findViewById(R.id.mHomeIndicator);
        mHomeIndicator.setOnTabClickListener(this);
        // Handles push extras from the launching intent; onNewIntent sends later intents through
        // the same method.
        receiveDataFromPreActivity(getIntent());//获取从外部传入的参数
        sendRequest();//获取用户信息
        // Does nothing while an auth value exists; otherwise logs in again with the stored account
        // and password.
        reLoginIfNeed();//需要重新登录的情况则自动登录
        //检查app是否需要更新以及是否强制更新
        UpdateUtil updateUtil = new UpdateUtil(this);
        // Checks for an app update, passing false for both flags.
        updateUtil.checkUpdate(false, false);

        setAdvertisementDialogShow();
        //监听屏幕是否点亮
        mScreenObserver = new ScreenObserver(getApplicationContext());
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtil.d(TAG,"监听屏幕，亮屏状态");
                Config.isScreenClose =false;
            }

            @Override
            public void onScreenOff() {
                LogUtil.d(TAG,"监听屏幕，为未解锁");
                Config.isScreenClose =true;
            }

            @Override
            public void onScreenUserPresent() {
                LogUtil.d(TAG,"监听屏幕，屏幕解锁了");
                Config.isScreenClose =false;
            }
        });
        mScreenObserver.getScreenState();

    }

    /**
     * 重新登录
     */
    private void reLoginIfNeed() {
        // A non-empty auth value means the session is still valid, so no login request is sent.
        if(!StringUtil.isEmpty(DeliverydriverApplication.getAuth())){
            return;
        }
        AjaxParams params = new AjaxParams();
        String url=Config.UrlLoginNew;
        params.put("account", sp.getStringData("account", ""));
        params.put("password",sp.getStringData("pwd",""));
        // "D" is sent as the login type, together with the "account" and "pwd" values saved
        // earlier.
        params.put("type",  "D");
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.post(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                try {
                    JSONObject json = new JSONObject(resp.baseJson);
                    // 2000000 is the success code that every response handler in this class
                    // checks. Only then is the returned authorization saved.
                    if (json.optInt("code") == 2000000) {
                        JSONObject object = json.optJSONObject("data");
                        sp.setStringData("authorization", object.optString("authorization"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
            }
        }, 0);
    }

    /**
     * 设置广告是否show
     */
    private void setAdvertisementDialogShow() {
        mAdvertisementImpl = new AdvertisementImpl();
        // Today's date as yyyy-MM-dd is the key of the advertisement table, so the table tracks
        // one calendar day at a time.
        SimpleDateFormat formatter =new SimpleDateFormat ("yyyy-MM-dd");
        Date   curDate =new Date();
        String   receiveDate = formatter.format(curDate);
        // Later opens on the same day only pass today's row to updatePushNum and do not start the
        // service.
        if (mAdvertisementImpl.isExist(receiveDate)) {
            AdvertisementMode mode = new AdvertisementMode(receiveDate);
            mAdvertisementImpl.updatePushNum(mode);
        }else {
            // On the first open of a new day, old rows are wiped, today's row is inserted and
            // AdvertisementService is started once.
            mAdvertisementImpl.deleteAllPushNum();
            AdvertisementMode mode = new AdvertisementMode(receiveDate);
            mAdvertisementImpl.insertPushNum(mode);
            Intent dialogServiceIntent = new Intent(this, AdvertisementService.class);
            this.startService(dialogServiceIntent);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    //------------------------------------定位---------------------------------------------/////
    ///////////////////////////////////////////////////////////////////////////////////////////
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption locationOption;


    /**
     * Creates a new client on each call. It is called from setUpContentView when permission is
     * already held, or from onRequestPermissionsResult after a grant.
     */
    private void setLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();

        // 设置定位参数
        mLocationClient.setLocationOption(locationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High accuracy without GPS priority, a 30 s request timeout, a 5 s interval, address
        // lookup, Wi-Fi scanning and cached fixes, with the sensor turned off.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(5000);//设置定位间隔为5秒
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is static, so HTTPS applies to every AMap location client in the
        // process, not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//设置网络请求的协议为HTTPS
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }

    private void chechLocationPermission() {
        // Any exception from the check is swallowed, so this method at most shows a toast.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int check = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (check != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "定位功能已关闭，请到手机设置中，找到示例货运的-位置，打开允许定位", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onEventMainThread(ServerFinishEvent event) {
        // A finished-server event returns the indicator to the first tab.
        mHomeIndicator.setCurrentTab(0);
    }

    @Subscribe
    public void onTabChangeEvent(TabChangeEvent event) {
        // The event carries the tab index; index meanings follow the tab order built in setUpData.
        mHomeIndicator.setCurrentTab(event.getIndex());
    }

    /**
     * 设置红点数据显示状态
     */
    @Subscribe
    public void onEventMainThread(RefreshTaskEvent event) {
        // Index 4 is the Mine tab. The dot is off only when taskRewardType is 0 and
        // carPasteTaskRedPointFlag is false; any other combination turns it on.
        if (sp.getIntData("taskRewardType", 0) == 0 && sp.getBooleanData("carPasteTaskRedPointFlag", false) == false) {
            mHomeIndicator.onDataChanged(4, 0);
        } else {
            mHomeIndicator.onDataChanged(4, 1);
        }
    }

    /**
     * 获取推送配置并检查账号是否被冻结
     */
    @Subscribe
    public void onEventMainThread(ClickEvent event) {
        // ClickEvent is posted by onTabClick on every tab switch, so each tab click refetches the
        // push config and repeats the freeze check.
        getPushPopupPropUrl();//获取推送配置
        preventrefreshorder();
    }

    @Subscribe
    public void onChangeRedDotStatus(MessageChangeStatus message) {
        getChangeMessageRedDotShowStatus();
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // The order of these adds fixes the indexes used across the class: 0 grab list, 1 orders,
        // 2 find, 3 messages, 4 mine.
        tabs = new ArrayList<>();
        tabs.add(new Tab(R.drawable.home_tab_grab_image_bg, R.string.tab_home, HomeListFragment.class));
        tabs.add(new Tab(R.drawable.home_tab_order_image_bg, R.string.tab_order, OrderFragment.class));
        tabs.add(new Tab(R.drawable.home_tab_find_image_bg, R.string.tab_find, FindFragment.class));
        tabs.add(new Tab(R.drawable.home_tab_message_image_bg, R.string.tab_message, MessageListFragment.class));
        tabs.add(new Tab(R.drawable.home_tab_mine_image_bg, R.string.tab_mine, MineFragment.class));
        mHomeIndicator.initializeData(tabs);
        mHomeIndicator.setCurrentTab(0);
        // Sets the message-tab dot, then starts the same server calls that later ClickEvents
        // repeat, plus the one-time label fetch.
        getChangeMessageRedDotShowStatus();
        getPushPopupPropUrl();//获取推送配置
        evaluationlabels();//评价标签
        preventrefreshorder();
        // Started here with no extras; push intents start the same service with an order number.
        Intent dialogServiceIntent = new Intent(this, DialogService.class);
        this.startService(dialogServiceIntent);


    }

    /**
     * With no "count" stored, the dot is on. Otherwise it is on only when the stored listSize is
     * larger than the number of local SignMessage rows. For example, listSize 5 with 3 rows turns
     * it on, and listSize 5 with 5 rows turns it off.
     */
    private void getChangeMessageRedDotShowStatus() {
        mMessageListSize = fistSharedPre.getInt("listSize", 0);
        if (TextUtils.isEmpty(fistSharedPre.getString("count", ""))) {
            mHomeIndicator.onDataChanged(3, 1);
        } else {
            if (mMessageListSize <= mSignMessage.getAllPushNum().size()) {
                mHomeIndicator.onDataChanged(3, 0);
            } else {
                mHomeIndicator.onDataChanged(3, 1);
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(Context c, String content, Class cls) {
        Context context = c;
        // A locked screen is woken first so the notification is seen.
        if (DeviceUtil.isScreenLocked(context)) {
            DeviceUtil.wakeScreen(context);
        }
        Intent notificationIntent = new Intent(context, cls);
        // The low 28 bits of the current time give a new request code for each call, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier pending intent.
        int randomPendingIntentId = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent intent = PendingIntent.getActivity(context, randomPendingIntentId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(content)
                .setContentText(content)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setDefaults(0xffffffff);

        Notification notification = new Notification.BigTextStyle(builder)
                .bigText(content)
                .build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the current time, so each call posts a separate
        // notification instead of replacing the last one.
        notificationManager.notify((int) System.currentTimeMillis(),
                notification);

    }

/**
 * Starts DialogService the same way the GOODER_DELIVERY push case does, with a fixed order number
 * and isOldOrder false.
 */
private void testGetui() {
        orderNum = "2016092317512367257";
        Intent intent = new Intent(this, DialogService.class);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("isOldOrder", false);
        startService(intent);
    }

    private void logout() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("userid", ""));
        String tk = sp.getStringData("token", "");
        // Config.time is shared state: it is set to the current millis here and becomes part of
        // the signed string.
        Config.time = System.currentTimeMillis()+"";
        String  auth;
        try {
            // The sign is the MD5 of the Base64 of "token:time". For example, token abc at time
            // 12345 hashes the Base64 of "abc:12345". Base64.DEFAULT appends a newline, and trim
            // removes it before hashing.
            auth  = Base64.encodeToString((tk + ":" + Config.time).getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            auth = null;
        }
        String md5 = MD5Utils.getMD5(auth.trim());
        params.put("token", tk);
        params.put("sign", md5);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.post(logout, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                JSONObject json = null;
                try {
                    json = new JSONObject(resp.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A success code with status true or false shows the matching toast; any other
                // code shows the server's msg text.
                if (json.optInt("code") == 2000000) {
                    JSONObject object = json.optJSONObject("data");
                    Boolean status = object.optBoolean("status");
                    if (status) {
                        Toast.makeText(NMainActivity.this, "成功退出", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NMainActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NMainActivity.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(NMainActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    public void showAlertDialog() {
        // Posts ClearQueueEvent for other subscribers before the freeze dialog appears.
        EventBus.getDefault().post(new ClearQueueEvent());
        alertDialog = new Alert2Dialog(this, "您的账号已被冻结", "如有疑问，请联系客服：400-0000-000");
        alertDialog.setRightBtnText("我知道了");
        alertDialog.setLeftBtnGone();
        alertDialog.setCallBack(new Alert2Dialog.CallBack() {
            @Override
            public void callBack() {
                logout();
                // clientid, userid and dontUpdate are read before clearData and written back after
                // it. "first" is set to false, and "login" is not restored, so it reads as false
                // afterwards.
                String clientid = sp.getStringData("clientid", "");
                String account = sp.getStringData("userid", "");
                boolean b = sp.getBooleanData("dontUpdate", false);
                sp.clearData();
                sp.setStringData("clientid", clientid);
                sp.setStringData("userid", account);
                sp.setBooleanData("first", false);
                sp.setBooleanData("dontUpdate", b);
                LogUtil.d(TAG,"loginStatus=="+sp.getBooleanData("login", false));

                Intent dialogServiceIntent = new Intent(NMainActivity.this, DialogService.class);
                // Push dialogs stop before leaving; the ExitEvent also reaches this class's own
                // subscriber, which finishes the activity.
                NMainActivity.this.stopService(dialogServiceIntent);

                EventBus.getDefault().post(new ExitEvent("ExitEvent btn clicked"));
                PushManager.getInstance().stopService(getApplicationContext());

                String loginUrl = AuthAPI.getInstance().getLoginUrl(NMainActivity.this);
                // Opens the login page in WebViewActivity with the URL from AuthAPI before this
                // screen finishes.
                WebViewActivity.actionActivity(NMainActivity.this, "登录", loginUrl, false);
                finish();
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
     * 防止刷单弹框显示
     */
    public void preventrefreshorder() {
        AjaxParams params = new AjaxParams();
        // Checks the freeze state by account. The dialog opens only when data.isFreeze is true.
        params.put("account", sp.getStringData("account", ""));
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(preventrefreshorder, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                LogUtil.d(TAG, "-HttpResult->" + resp.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(resp.baseJson);
                } catch (JSONException e) {
                    return;
                }
                if (json.optInt("code") == 2000000) {

                    JSONObject dataobject = json.optJSONObject("data");
                    try {
                        // getBoolean throws when isFreeze is missing or not a boolean; the catch
                        // then skips the dialog.
                        boolean isFree = dataobject.getBoolean("isFreeze");
                        if (isFree == true) {
                            showAlertDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {

            }
        }, 0);

    }

    //获取推送配置
    public void getPushPopupPropUrl() {
        AjaxParams params = new AjaxParams();
        params.put("account", sp.getStringData("account", ""));
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(pushPopupPropUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                LogUtil.d(TAG, "-HttpResult->" + resp.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(resp.baseJson);
                } catch (JSONException e) {
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject dataobject = json.optJSONObject("data");
                    // 服务端返回的时间单位为秒，这里换算成毫秒保存
                    try {
                        // Server values are in seconds. pushNewTimer is stored as is in ms, while
                        // waitGrabTimer, grabSuccTimer and cancelWaitTimer get one extra second;
                        // for example, waitGrabTimer 30 is stored as 31000.
                        if(dataobject.has("pushNewTimer")){
                            sp.setLongData("pushNewTimer", dataobject.getInt("pushNewTimer") * 1000L);
                        }
                        if(dataobject.has("waitGrabTimer")) {
                            sp.setLongData("waitGrabTimer", (dataobject.getInt("waitGrabTimer") + 1) * 1000L);
                        }
                        if(dataobject.has("grabSuccTimer")){
                        sp.setLongData("grabSuccTimer", (dataobject.getInt("grabSuccTimer") + 1) * 1000L);
                        }
                        if(dataobject.has("rewardDesc")){
                            sp.setStringData("rewardDesc", dataobject.getString("rewardDesc"));
                        }
                        // cancelWaitTimer is read without a has() check. If it is missing, the
                        // exception is caught after the earlier keys are already saved.
                        sp.setLongData("cancelWaitTimer", (dataobject.getInt("cancelWaitTimer")+1) * 1000L);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
            }
        }, 0);

    }
    //领取评价标签
    public void evaluationlabels() {
        AjaxParams params = new AjaxParams();
        // Requests labels of type "1" and stores the data array as its raw JSON string under
        // comment_label.
        params.put("type", "1");
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(evaluationlabels, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                LogUtil.d(TAG, "-HttpResult->" + resp.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(resp.baseJson);
                } catch (JSONException e) {
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONArray dataobject = json.optJSONArray("data");

                    sp.setStringData("comment_label", dataobject.toString());


                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
            }
        }, 0);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存界面状态
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in setUpView; both location stop and destroy run only if a
        // client was created.
        EventBus.getDefault().unregister(this);
        mScreenObserver.stopScreenStateUpdate();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public void onTabClick(int targetPosition) {
        // The toolbar title follows the tab's info string.
        setUpTitle(tabs.get(targetPosition).getInfoResId());
        try {
            // Fragments are tagged with their class simple name, so a tab already shown once is
            // found and reused instead of created again.
            ITabFragment fragment = (ITabFragment) getSupportFragmentManager().findFragmentByTag(tabs.get(targetPosition).fragment.getSimpleName());
            if (fragment == null) {
                // newInstance needs a public no-argument constructor. Its exceptions are caught
                // below, which leaves baseFragment unchanged.
                fragment = (ITabFragment) tabs.get(targetPosition).getFragment().newInstance();
                // On the very first click there is no current fragment to hide, so the new one is
                // only added.
                if (baseFragment == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.mHomeFrame, fragment.getFragment(), tabs.get(targetPosition).fragment.getSimpleName()).commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().hide(baseFragment.getFragment()).add(R.id.mHomeFrame, fragment.getFragment(), tabs.get(targetPosition).fragment.getSimpleName()).commitAllowingStateLoss();
                }
            } else {
                // Hides the current fragment and shows the found one in a single transaction;
                // commitAllowingStateLoss lets this run even after state would have been saved.
                getSupportFragmentManager().beginTransaction().hide(baseFragment.getFragment()).show(fragment.getFragment()).commitAllowingStateLoss();
            }
            baseFragment = fragment;
            // The ClickEvent also reaches this class's own handler, which repeats the push-config
            // and freeze requests.
            EventBus.getDefault().post(new ClickEvent(targetPosition));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(ClickHasOrderEvent event) {
        // A has-order event switches to tab 1, the orders tab.
        mHomeIndicator.setCurrentTab(1);
    }

    @Subscribe
    public void onEventMainThread(ExitEvent event) {
        finish();
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * Returns true, and so blocks the back press, when more than 2000 ms have passed since the
     * last toast. For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
     * only show the toast again.
     */
    private boolean exit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exit()) {
                return true;
            } else {
                // On the confirmed second press, DialogService is stopped before the default back
                // handling closes the screen.
                Intent dialogServiceIntent = new Intent(this, DialogService.class);
                stopService(dialogServiceIntent);
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveDataFromPreActivity(intent);
    }

    private void receiveDataFromPreActivity(Intent intent){
        LogUtil.i("devtag","intent: "+intent);
        if(intent == null) return;
        // A "key" of 0 or below means no push, so the switch is skipped; positive values go to
        // PushEnum.valueOf.
        keyId=intent.getIntExtra("key",0);
        text = intent.getStringExtra("text");
        orderNum=intent.getStringExtra("orderNum");
        if(keyId!=0&&keyId>=0)
        switch (PushEnum.valueOf(keyId)) {
            case USER_LOGIN_SINGLE:
                // The single-login dialog opens only when the login flag is set;
                // FLAG_ACTIVITY_NEW_TASK starts it in a new task, passing key and text.
                if (sp.getBooleanData("login",false)) {
                    LogUtil.d(TAG,"这里弹出");
                    Intent intent1 = new Intent(this, MyDialogActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("key", keyId);
                    intent1.putExtra("text", text);
                    startActivity(intent1);
                }
                break;
            case GOODER_DELIVERY:
                // A delivery push hands the order number to DialogService as a new order.
                Intent intent1= new Intent(this, DialogService.class);
                intent1.putExtra("orderNum", orderNum);
                intent1.putExtra("isOldOrder", false);
                startService(intent1);
                break;
        }
    }

    private void sendRequest(){
        AjaxParams params = new AjaxParams();
        // Uses the stored userid as the account, and ApiParamsHelper adds the user type before the
        // request.
        params.put("account", sp.getStringData("userid", ""));
        ApiParamsHelper.addUserType(params);
        get(dataUrl, params);
        LogUtil.i("devtag","获取用户信息");
    }

    private void get(String url, AjaxParams params) {
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(url, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult resp) {
                LogUtil.d(TAG, resp.which+"--result->" + resp.baseJson);
                JSONObject json = null;
                try {
                    json = new JSONObject(resp.baseJson);
                } catch (JSONException e) {
                    return;
                }
                if (json.optInt("code") == 2000000) {
                    JSONObject dataobject = json.optJSONObject("data");
                    sp.setIntData("isOpenInviteShare", dataobject.optInt("isOpenInviteShare"));
                    sp.setIntData("isOpenCalculateWaitfee", dataobject.optInt("isOpenCalculateWaitfee"));
                    sp.setIntData("isOpenReward", dataobject.optInt("isOpenReward"));

                    sp.setStringData("carName",dataobject.optString("carName"));

                    String faceUrl = dataobject.optString("faceUrl");
                    // faceUrl and idCard are saved only when non-empty and not the literal "null",
                    // so earlier stored values survive a blank response.
                    if(faceUrl!=null&& !"".equals(faceUrl)&&!"null".equals(faceUrl))
                        sp.setStringData("faceUrl",faceUrl);
                    String idCard = dataobject.optString("idCard");
                    if(idCard!=null&& !"".equals(idCard)&&!"null".equals(idCard))
                        sp.setStringData("idCard",idCard);
                    sp.setStringData("status", dataobject.optString("status"));
                    LogUtil.i("NMainActivity","status="+dataobject.optString("status"));

                    String nickname = dataobject.optString("name") ;
                    // Falls back to the stored userid when the name is missing, empty or "null".
                    if (nickname == null || "null".equals(nickname) || StringUtil.isEmpty(nickname)) {
                        nickname = sp.getStringData("userid", "");
                    }
                    int taskType = 0;

                    if (dataobject.has("taskRewardType")) {
                        taskType = dataobject.optInt("taskRewardType");
                        // A nonzero taskRewardType is saved, while 0 leaves the old stored value
                        // as it was.
                        if(taskType != 0)
                        sp.setIntData("taskRewardType", taskType);
                    }
                    if (dataobject.has("taskRewardIsOpen")) {
                        int taskRewardIsOpen = dataobject.optInt("taskRewardIsOpen");
                        sp.setIntData("taskRewardIsOpen", taskRewardIsOpen);
                    }
                    // EventBus delivers this synchronously to this class's handler, which sets tab
                    // 4 from stored values. The direct call just after overrides it, so the final
                    // dot follows this response's taskType.
                    EventBus.getDefault().post(new RefreshTaskEvent());
                    if (taskType != 0) {
                        mHomeIndicator.onDataChanged(4, 1);
                    } else {
                        mHomeIndicator.onDataChanged(4, 0);
                    }

                    sp.setStringData("realName", nickname);
                    sp.setStringData("id", dataobject.optString("id"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable strMsg) {
                Toast.makeText(NMainActivity.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }


    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 marks a usable fix. Coordinates, address, province and city are stored as
        // strings for other screens.
        if (location != null && location.getErrorCode() == 0) {
            sp.setStringData("latitude", "" + location.getLatitude());
            sp.setStringData("longitude", "" + location.getLongitude());
            if (!StringUtil.isEmpty(location.getAddress())) {
                sp.setStringData("addrStr", "" + location.getAddress());
            } else if (!StringUtil.isEmpty(location.getDescription())) {
                sp.setStringData("addrStr", "" + location.getDescription().replaceAll("在", ""));
            }
            sp.setStringData("bmp_province", "" + location.getProvince());
            sp.setStringData("bmp_city", "" + location.getCity());
        }
        // Stops the client after each callback, whether or not it gave a fix, so each
        // startLocation produces one result despite the 5 s interval.
        mLocationClient.stopLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches request code 0 from setUpContentView. An empty result array counts as
            // denied.
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission Granted
                    setLocation();

                } else {
                    // Permission Denied
                    ToastUtil.showToastShort(this, "请在设置应用管理中允许示例货运获取位置权限");
                }
                break;
        }
    }
}
