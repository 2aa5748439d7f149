/*
 * Shows the owner-cancelled dialog for order numbers delivered to the service in start intents.
 * onStartCommand puts each order number on a queue and restarts a repeating timer. On each tick,
 * while the user is logged in, the timer takes one order from the queue, but only if
 * Config.iscloseDialog is true and no request is in flight. sendRequest uses the cached reply for
 * that order if one exists and fetches the order detail otherwise. On success it opens
 * CancelDialogActivity with the parsed model. Failed orders go back on the queue for a later tick.
 */
package com.belredor.deliverydriver.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.data.MainModelNew;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;
import com.belredor.deliverydriver.ui.CancelDialogActivity;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.utils.CountDownTimerUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 货主取消弹窗服务
 */
public class CancelDialogService extends Service {
    private static final String TAG = "CancelDialogService";
    private SPHelper sp;
    /**
     * Holds the most recent order number, taken from an intent or from the queue.
     */
    private String orderNum = null;
    private String userId = null;
    /**
     * The literal segment orderNum is a placeholder that sendRequest replaces. For order A12, the
     * path ends in /driver/A12.
     */
    private String detailUrl = Config.namesPaceNew+"/v222/order/detail/driver/orderNum";
    private MainModelNew model;
    /**
     * Pending order numbers, each wrapped in a one-entry map under the key orderNum. The queue
     * stays null until the first non-null start intent, which is why onTick checks it for null.
     */
    public Queue<Map<String, String>> queue;
    /**
     * True while a detail request or a cached dialog is in progress. onTick polls nothing while it
     * is set.
     */
    private boolean isRequese = false;
    /**
     * Compared with the package of the top task's activity to decide whether the app is in the
     * background.
     */
    private String packageName = "com.belredor.deliverydriver";
    @Override
    public void onCreate() {
        super.onCreate();
        sp = SPHelper.make(getApplicationContext());
        userId = sp.getStringData("userid", "");
        // The timer starts only after sp is assigned, because every tick reads the login flag from
        // sp.
        downTimer.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Restarting the timer on every start command resets its countdown. Sending the same
            // order number twice puts it on the queue twice.
            downTimer.cancel();
            downTimer.start();
            if (queue == null) {
                queue = new LinkedList<>();
            }
            Bundle bundle = intent.getExtras();
            // Only a bundle that carries an orderNum enqueues an entry.
            if (bundle != null && bundle.getString("orderNum") != null) {
                orderNum = bundle.getString("orderNum");
                Map<String, String> map = new HashMap<>();
                map.put("orderNum", orderNum);
                queue.offer(map);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //判断当前APP是否在后台运行
    private boolean isBackRun() {
        //获取ActivityManager
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        //获得当前运行的task
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        // With no task info, the app counts as foreground. Otherwise it counts as background when
        // the top activity belongs to another package.
        if (taskList.size() > 0) {
            ActivityManager.RunningTaskInfo rti = taskList.get(0);
            ComponentName cn = rti.topActivity;
            if (!packageName.equals(cn.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void showDialog() {
        // This clears the in-flight flag, but Config.iscloseDialog stays false, so the timer sends
        // no further request until that flag is set back to true.
        isRequese = false;
        LogUtil.d(TAG, "弹出货主取消窗口");
        // From the background, the main activity is started first and the dialog second. Both use
        // FLAG_ACTIVITY_NEW_TASK because they are started from a service rather than an activity.
        if (isBackRun()) {
            Intent backIntent = new Intent();
            backIntent.setClass(this, NMainActivity.class);
            backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(backIntent);
            Intent intents = new Intent(this, CancelDialogActivity.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            intents.putExtras(bundle);
            startActivity(intents);
            clearNotification();
        } else {
            Intent intent = new Intent(this, CancelDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            intent.putExtras(bundle);
            startActivity(intent);
            clearNotification();
        }
    }

    private void sendRequest(String orderNum_) {
        // Closing the gate at once keeps onTick from starting a second request. Each failure or
        // unknown-code path below opens it again.
        Config.iscloseDialog = false;
        //从缓存中读取当次订单数据 不重复请求
        String json = sp.getStringData(orderNum_+"new", "");
        // A cached reply for this order is reused instead of a network call. The cache key is the
        // order number plus new, so order A12 uses A12new.
        if (json != null && !"".equals(json)) {
            isRequese = true;
            LogUtil.d(TAG, "进入缓存读取 ");
            JSONObject resultJson_;
            try {
                resultJson_ = new JSONObject(json);
            } catch (JSONException e) {
                Config.iscloseDialog = true;
                e.printStackTrace();
                return;
            }
            model = new Gson().fromJson(resultJson_.optString("data"), MainModelNew.class);
            showDialog();
            return;
        }
        isRequese = true;
        AjaxParams params = new AjaxParams();
        params.put("account", userId);
        String requestUrl = detailUrl.replace("orderNum", orderNum_);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
        FinalHttp.fp.get(requestUrl, params, new AjaxCallBack<HttpResult>() {
            @Override
            public void onSuccess(HttpResult result) {
                // Code 2000000 caches the raw reply and shows the dialog. Code 4000000, an
                // unparsable reply or a network failure puts the order back on the queue for a
                // later tick. Any other code drops the order after logging its message.
                isRequese = false;
                LogUtil.d(TAG,"result->"+result.baseJson);
                JSONObject resultJson;
                try {
                    resultJson = new JSONObject(result.baseJson);
                } catch (JSONException e) {
                    Config.iscloseDialog = true;
                    //解析失败的存入容器中继续请求
                    Map<String, String> map = new HashMap<>();
                    map.put("orderNum", orderNum_);
                    queue.offer(map);
                    e.printStackTrace();
                    return;
                }
                //根据返回码处理
                if (resultJson.optInt("code") == 2000000) {
                    //将成功订单json写入缓存
                    sp.setStringData(orderNum_+"new", result.baseJson);
                    Gson gson = new Gson();
                    model = gson.fromJson(resultJson.optString("data"), MainModelNew.class);
                    showDialog();
                } else if(resultJson.optInt("code") == 4000000){
                    Config.iscloseDialog = true;
                    //存入容器中继续请求
                    Map<String, String> map = new HashMap<>();
                    map.put("orderNum", orderNum_);
                    queue.offer(map);
                }else{
                    Config.iscloseDialog = true;
                    LogUtil.d(TAG,"错误信息："+resultJson.optString("msg"));
                }
            }

            @Override
            public void onFailure(int errorNo, Throwable e) {
                isRequese = false;
                Config.iscloseDialog = true;
                //失败的订单存入容器中继续请求
                Map<String, String> map = new HashMap<>();
                map.put("orderNum", orderNum_);
                queue.offer(map);
                Toast.makeText(CancelDialogService.this, "网络有误", Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    private void clearNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one for this
        // order.
        manager.cancelAll();
    }

    /**
     * 定时请求
     */
    CountDownTimerUtil downTimer = new CountDownTimerUtil(5000, 1000) {

        // If the login flag is false, the service stops itself. Otherwise a tick sends at most one
        // queued order, and only when the gate is open, nothing is in flight and the queue is
        // non-empty.
        @Override
        public void onTick(long time) {
            if (!sp.getBooleanData("login", false)) {
                stopSelf();
                return;
            }
            if (Config.iscloseDialog && !isRequese && queue != null && queue.size() > 0) {
                Map<String, String> map = queue.poll();
                orderNum = map.get("orderNum");
                sendRequest(orderNum);
            }
        }

        @Override
        public void onFinish() {
            if (!sp.getBooleanData("login", false)) {
                stopSelf();
                return;
            }
            // Restarting the timer when it finishes keeps polling going for as long as the user
            // stays logged in.
            downTimer.cancel();
            downTimer.start();
        }
    };

    @Override
    public void onDestroy() {
        // Opening the gate on destroy leaves Config.iscloseDialog set for the next instance of the
        // service.
        Config.iscloseDialog = true;
        stopSelf();
        if (queue != null) {
            // Pending orders are discarded rather than kept for a later start.
            queue.clear();
        }
        downTimer.cancel();
        super.onDestroy();
    }
}
