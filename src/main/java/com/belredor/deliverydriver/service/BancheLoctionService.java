/*
 * Reports the driver's position on a timer for as long as the service lives. The AMap client and
 * its interval are set up once in onCreate, so a changed timeInterval only takes effect when the
 * service is created again. isOpen is checked again on every start command and every fix, and
 * onDestroy stops and releases the client.
 */
package com.belredor.deliverydriver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belredor.deliverydriver.api.BCApi;
import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;
import com.belredor.deliverydriver.http.okhttp.http.requestCallback.ReqCallBack;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.Preference;
import com.belredor.deliverydriver.utils.VersionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 班车位置上报：班车页取到的 GPS 配置（Preference isOpen、timeInterval）打开时，
 * 每 timeInterval 秒定位一次，通过 BCApi.addLocation 上报；isOpen 不为 1 时服务自行停止。
 */
public class BancheLoctionService extends Service implements AMapLocationListener {

    private static final String TAG = "BancheLoctionService";

    private AMapLocationClient mLocationClient;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // The interval is given in seconds and converted to milliseconds, with a floor of 1 s. For
        // example, a stored 30 gives 30000 ms, and 0 or less gives 1000 ms.
        option.setInterval(Math.max(1, Preference.getInstance().getInt("timeInterval")) * 1000L);
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        mLocationClient.startLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isOpen()) {
            stopSelf();
        }
        // START_STICKY asks the system to restart the service if it is killed; the next start
        // command checks isOpen again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(this);
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    private boolean isOpen() {
        return Preference.getInstance().getInt("isOpen") == 1;
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (!isOpen()) {
            stopSelf();
            return;
        }
        // 没有地址（无逆地理编码）的定位也上报，地址为空
        if (loc == null || loc.getErrorCode() != 0) {
            // A null fix or a nonzero error code is dropped without a report; the next interval
            // tries again.
            return;
        }
        // Device local time when the fix is handled, as year-month-day and 24-hour time.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Longitude is passed before latitude here. Both callbacks only log, so a failed report is
        // not retried.
        BCApi.getInstance().addLocation(loc.getAddress(), loc.getLongitude(), loc.getLatitude(),
                VersionUtil.getCurrentVersionName(this), time, Build.VERSION.RELEASE, Build.MODEL,
                new ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(JsonResponse t) {
                        LogUtil.i(TAG, "位置上报成功");
                    }

                    @Override
                    public void onReqFailed(String status, String msg) {
                        LogUtil.i(TAG, "位置上报失败：" + msg);
                    }
                });
    }
}
