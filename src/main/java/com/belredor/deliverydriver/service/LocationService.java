/*
 * Collects device location fixes from the AMap client, buffers them in the private "driverLocData"
 * preferences as four comma-joined lists (address, longitude, latitude, time) and posts them to
 * the server's upload URL. onCreate starts continuous location, uploads immediately and starts a
 * Timer that uploads every period, 3 minutes or 1 minute while the "quickLocUpload" preference is
 * true, but only when "startService" is true. Each accepted fix also overwrites the
 * latest-position keys in SPHelper, which the upload falls back on when the lists are empty.
 * onDestroy stops location and the timer and starts the service again.
 */
package com.belredor.deliverydriver.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.utils.ApiParamsHelper;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位服务（定位上传）
 */
@SuppressLint("SimpleDateFormat")
public class LocationService extends Service implements AMapLocationListener {

    private static final String TAG = "LocationService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; this variant does not
        // promise that onStartCommand is delivered again.
        return Service.START_STICKY_COMPATIBILITY;
    }

    private SPHelper sp;
    /**
     * Filled from package info on each upload and sent as appVersion; it keeps its last value,
     * null at first, if the lookup fails.
     */
    private String version;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Holds the four parallel lists; the nth entries of each belong to the same fix.
     */
    private SharedPreferences locPre;

    /**
     * One editor shared by getLocData and the upload callback; each commit writes whatever edits
     * are pending on it.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        sp = SPHelper.make(getApplicationContext());
        locPre = getSharedPreferences("driverLocData", MODE_PRIVATE);
        editor = locPre.edit();
        mLocationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        //设置定位参数
        mLocationClient.setLocationOption(locationOption);
        // 设置定位监听
        mLocationClient.setLocationListener(this);
        // 启动定位
        mLocationClient.startLocation();

        // This first upload skips the "startService" check that the timer task applies.
        getResLoction();
        startTimer();
    }

    @Override
    public void onDestroy() {
        mLocationClient.stopLocation();//停止定位
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.onDestroy();
        stopTimer();
        // Starting a new instance while being destroyed brings the service back after a stop.
        Intent intent = new Intent();
        intent.setClass(this, LocationService.class);
        startService(intent);
        super.onDestroy();
    }


    /**
     * 定时器，定时任务（Timer和TimeTask）
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    // 默认定位上传间隔时间3分钟
    private int period = 3 * 60 * 1000;


    /**
     * 启动定时器
     */
    private void startTimer() {
        // stopTimer nulls both fields, so after a stop a new Timer and TimerTask are built; a
        // TimerTask can be scheduled only once.
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Every run, including the first at delay 0, is pushed back one second on the
                    // timer thread.
                    try {
                        //延时1s
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Switching the interval replaces the schedule and skips the upload in this
                    // run, and the new schedule starts at delay 0; e.g. when "quickLocUpload"
                    // turns true the next run sees period 180000, sets 60000 and restarts, and the
                    // new task uploads at once and then every minute.
                    if (sp.getBooleanData("quickLocUpload", false)) {
                        //在需要上传定位的时候，上传间隔时间变为1分钟
                        if (3 * 60 * 1000 == period) {
                            period = 1 * 60 * 1000;
                            //先停止，再启动
                            stopTimer();
                            startTimer();
                            return;
                        }
                    } else {
                        if (1 * 60 * 1000 == period) {
                            period = 3 * 60 * 1000;//恢复到正常上传间隔：3分钟
                            // Cancelling the Timer from inside its own task lets this run finish
                            // and stops any further runs.
                            stopTimer();
                            startTimer();
                            return;
                        }
                    }

                    if (sp.getBooleanData("startService", false)) {
                        getResLoction();
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            //开启重复执行的定时任务
            mTimer.schedule(mTimerTask, 0, period);
        }
    }


    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (null == loc) {
            return;
        }

        // A fix is kept only while "startService" is true, with a non-empty reverse-geocoded
        // address and both coordinates greater than zero.
        if (sp.getBooleanData("startService", false)
                && !StringUtil.isEmpty(loc.getAddress())
                && loc.getLongitude() > 0 && loc.getLatitude() > 0)
        {
            // These keys always hold the latest accepted fix and serve as fallbacks in
            // uploadLocation.
            sp.setStringData("addrStr", loc.getAddress() + "");
            sp.setStringData("longitude", loc.getLongitude() + "");
            sp.setStringData("latitude", loc.getLatitude() + "");
            sp.setStringData("province", loc.getProvince());
            sp.setStringData("city", loc.getCity());
            sp.setStringData("area", loc.getDistrict());
            sp.setStringData("addrShortName", loc.getAddress());
            // 存储定位信息
            getLocData(loc.getAddress(), String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()));
        }
    }

    /**
     * 存储定位信息
     */
    private void getLocData(String address, String longitude, String latitude) {
        // Appends the fix to each list after a comma, e.g. stored lon "113.1" and new 113.2 give
        // "113.1,113.2"; the same time stamp is also saved under "time".
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date());
            sp.setStringData("time", time);
            String addrName = locPre.getString("addrShortName", "");
            StringBuffer sb = new StringBuffer();
            if (!StringUtil.isEmpty(addrName)) {
                sb.append(addrName)
                        .append(",")
                        .append(address);
            } else {
                sb.append(address);
            }
            editor.putString("addrShortName", sb.toString());

            String lon = locPre.getString("lon", "");
            StringBuffer lon1 = new StringBuffer();
            if (!StringUtil.isEmpty(lon)) {
                lon1.append(lon)
                        .append(",")
                        .append(longitude);
            } else {
                lon1.append(longitude);
            }
            editor.putString("lon", lon1.toString());


            String lat = locPre.getString("lat", "");
            StringBuffer lat1 = new StringBuffer();
            if (!StringUtil.isEmpty(lat)) {
                lat1.append(lat)
                        .append(",")
                        .append(latitude);
            } else {
                lat1.append(latitude);
            }
            editor.putString("lat", lat1.toString());

            String locDate = locPre.getString("locDate", "");
            StringBuffer locDate1 = new StringBuffer();
            if (!StringUtil.isEmpty(locDate)) {
                locDate1.append(locDate)
                        .append(",")
                        .append(time);
            } else {
                locDate1.append(time);
            }
            editor.putString("locDate", locDate1.toString());

            // One commit writes all four lists together, keeping them the same length.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定位信息数据上传
     */
    private void getResLoction() {
        // One copy of the lists, both sent and later removed, so a fix added meanwhile stays.
        final Map<String, ?> sent = locPre.getAll();
        AjaxParams params = new AjaxParams();
        uploadLocation(params, sent);
        FinalHttp.fp.post(locUrl, params, new AjaxCallBack<HttpResult>() {

            @Override
            public void onSuccess(HttpResult result) {
                JSONObject object;
                try {
                    object = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                if (object.optInt("code") == 2000000) {
                    LogUtil.i(TAG, "定位成功");
                    // Only the entries sent with this request are removed from the four buffered
                    // lists. On any other code or a failure they are kept, resent next time and keep
                    // growing.
                    removeSent("addrShortName", sent);
                    removeSent("lon", sent);
                    removeSent("lat", sent);
                    removeSent("locDate", sent);
                    editor.commit();
                } else {
                    String msg = object.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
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
     * A missing key gives an empty string.
     */
    private static String text(Map<String, ?> lists, String key) {
        Object value = lists.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Cuts the uploaded part from the current list without committing: if nothing was added since
     * the snapshot the key is removed; if fixes were appended, e.g. sent "1,2" and now "1,2,3",
     * only "3" is kept; an empty snapshot leaves the list as it is.
     */
    private void removeSent(String key, Map<String, ?> lists) {
        String sent = text(lists, key);
        String now = locPre.getString(key, "");
        if (now.equals(sent)) {
            editor.remove(key);
        } else if (!sent.isEmpty() && now.startsWith(sent + ",")) {
            editor.putString(key, now.substring(sent.length() + 1));
        }
    }

    /**
     * Fills the upload parameters from the snapshot lists; an empty list is replaced by the single
     * latest value from SPHelper, with fixed coordinate defaults if those are unset too, and an
     * empty time list by the current time. Province, city and area always come from the latest
     * fix.
     */
    private void uploadLocation(AjaxParams params, Map<String, ?> lists) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = simpleDateFormat.format(new Date());
        String lon = text(lists, "lon");
        String lat = text(lists, "lat");
        String locDate = text(lists, "locDate");
        String addrShortName = text(lists, "addrShortName");
        String deviceModel = Build.MODEL; //设备型号
        String deviceVersion = Build.VERSION.RELEASE; //设备版本
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("account", sp.getStringData("userid", ""));
        params.put("lng", TextUtils.isEmpty(lon) ? sp.getStringData("longitude", "113.364490") : lon);
        params.put("lat", TextUtils.isEmpty(lat) ? sp.getStringData("latitude", "23.268906") : lat);
        params.put("addressNames", TextUtils.isEmpty(addrShortName) ? sp.getStringData("addrShortName", "") : addrShortName);
        params.put("province", sp.getStringData("province", ""));
        params.put("city", sp.getStringData("city", ""));
        params.put("area", sp.getStringData("area", ""));
        params.put("locationTime", TextUtils.isEmpty(locDate) ? nowTime : locDate);
        params.put("deviceId", deviceModel);
        params.put("deviceVersion", deviceVersion);
        params.put("appVersion", version);

        ApiParamsHelper.addUserType(params);
    }


    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    //位置上报URL
    private String locUrl = Config.namesPaceNew + "/v222/user/uploadlocation";

    /**
     * Continuous high-accuracy location every 60 seconds with address lookup, which
     * onLocationChanged needs since it drops fixes without an address.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(60000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // A static setter, so the protocol applies to the class rather than only to this option
        // object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }
}
