/*
 * Handles broadcasts from the push SDK: action 10001 carries a JSON payload that is acknowledged,
 * parsed and routed, and action 10002 stores the client id and clears notifications.
 * sortPushMessage reads the code and the message text and sets the targetClass and bundle fields
 * for codes 23 to 25. It then calls isBackground, which checks whether this app's package owns the
 * top task and, per code, starts dialog services or activities, posts EventBus events, or sets
 * targetClass and bundle again. The finally block of sortPushMessage reads those fields last, to
 * choose a clickable notification, a plain one, or none.
 */
package com.belredor.deliverydriver.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.belredor.deliverydriver.R;
import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.model.ClickEvent;
import com.belredor.deliverydriver.model.OrderCancelEvent;
import com.belredor.deliverydriver.model.PointOrderEvent;
import com.belredor.deliverydriver.model.PushMessage;
import com.belredor.deliverydriver.service.CancelDialogService;
import com.belredor.deliverydriver.service.DialogService;
import com.belredor.deliverydriver.service.ElectDialogService;
import com.belredor.deliverydriver.ui.NMainActivity;
import com.belredor.deliverydriver.ui.auth.LoginActivity;
import com.belredor.deliverydriver.ui.home.BancheWebViewActivity;
import com.belredor.deliverydriver.ui.mine.wallet.WalletActivity;
import com.belredor.deliverydriver.ui.order.OrderDetailActivity;
import com.belredor.deliverydriver.utils.DeviceUtil;
import com.belredor.deliverydriver.utils.LogUtil;
import com.belredor.deliverydriver.utils.SPHelper;
import com.belredor.deliverydriver.utils.StringUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver {

    /**
     * Extras for the activity opened when the notification is tapped; written by whichever routing
     * branch picks a target, read in sortPushMessage's finally block.
     */
    private Bundle bundle = null;
    /**
     * Activity the notification opens; if it is still null after routing, a plain notification
     * with no target is shown, or none at all.
     */
    private Class targetClass = null;
    /**
     * Message text of the payload, taken from "message" or else "msg"; used as the notification
     * body and copied into the "text" extra.
     */
    private String text = "";
    private SPHelper spHelper;
    private String orderNum;
    private String TAG = "GetuiReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Created for each broadcast so the routing branches can read the stored login flag and
        // action 10002 can store the client id.
        spHelper = SPHelper.make(context);
        // Local extras of the broadcast; the bundle field with the same name holds the
        // notification extras instead.
        Bundle bundle = intent.getExtras();
        LogUtil.e("bind", "getui" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {

            // 透传消息
            case 10001:

                String taskId = bundle.getString("taskid");
                String messageId = bundle.getString("messageid");

                // Acknowledges this task and message pair to the push SDK before the payload is
                // processed.
                PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);

                // A missing payload skips routing entirely, so no notification is shown; otherwise
                // the bytes are decoded with the platform default charset.
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    sortPushMessage (new String(payload), context, intent);

                }
                break;

            // 获取到 clientid
            case 10002:

                String cid = bundle.getString("clientid");
                Log.i("lina", "设备号==1111" + cid);
                // Stored under "clientid" so MyDialogActivity can keep it across
                // spHelper.clearData() and pass it to the login call.
                spHelper.setStringData("clientid", cid);

                clearNotification(context);
                break;

        }

    }

    /**
     * Parses the payload, runs the per-code handling and always ends by posting a notification
     * chosen by targetClass. Example: {"code":24,"message":"New box","orderId":"7"} posts a
     * PushMessage and targets BancheWebViewActivity with a url ending in box.html?orderId=7.
     * isBackground has no case 24, so a clickable notification reading "New box" is shown.
     */
    private void sortPushMessage(String payload, Context context, Intent intent) {

        LogUtil.i("lina", "receiver payload : " + payload);

        JSONObject data = null;
        int code;
        try {
            data = new JSONObject(payload);
            // If getInt throws, routing is skipped but the finally block still runs; data is
            // already set and optInt then yields 0, so the plain notification path is taken.
            code = data.getInt("code");

            // Prefers "message"; when it is empty or absent, "msg" is read with getString, which
            // throws if it is missing too.
            if (!StringUtil.isEmpty(data.optString("message"))) {
                text = data.getString("message").toString();
            } else {
                text = data.getString("msg").toString();

            }

            switch (code) {

                // Codes 23 to 25 open BancheWebViewActivity on a page under Config.H5Url with the
                // order id as a query parameter; optString gives "" when orderId is absent.
                case 23:
                    targetClass = BancheWebViewActivity.class;
                    this.bundle = new Bundle();
                    this.bundle.putString("url", Config.H5Url + "driver_merge/class/banche/order/orderDetail.html?orderId=" + data.optString("orderId"));

                    break;
                case 24:
                    // Subscribers are told about the order before the notification is built.
                    EventBus.getDefault().post(new PushMessage(data.optString("orderId"), code));
                    targetClass = BancheWebViewActivity.class;
                    this.bundle = new Bundle();
                    this.bundle.putString("url", Config.H5Url + "driver_merge/class/banche/home/box.html?orderId=" + data.optString("orderId"));
                    break;
                case 25:

                    // Code 25 also passes applyId, the message text and routeLine to subscribers.
                    EventBus.getDefault().post(new PushMessage(data.optString("orderId"), code,data.optString("applyId"),text,data.optString("routeLine")));

                    targetClass = BancheWebViewActivity.class;
                    this.bundle = new Bundle();
                    this.bundle.putString("url", Config.H5Url + "driver_merge/class/banche/home/box.html?orderId=" + data.optString("orderId"));

                    break;

            }

            // Runs after the 23 to 25 targets are set, so its branches for other codes can replace
            // targetClass and bundle; codes 23 to 25 have no case there and keep their targets.
            isBackground(context, intent, code, data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 有跳转目标时显示可点击通知，否则除 1 和 6 外显示普通通知
            if (this.targetClass == null) {
                // With no target, codes 1 and 6 get no notification here, because a service or
                // activity handles them; a null data (payload not valid JSON) also shows nothing.
                if (data == null || data.optInt("code") == 6 || data.optInt("code") == 1) {
                } else {
                    showNotification(context, text);
                }

            } else {
                // this.bundle can be null here, for example for code 1 with the LoginActivity
                // target, and the notification then carries no extras.
                showNotification(context, text, this.bundle, this.targetClass);
            }

        }
    }

    /**
     * Acquires and at once releases a full wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the
     * screen on; ON_AFTER_RELEASE keeps it lit for a while after the release.
     */
    @SuppressLint("Wakelock")
    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP|
                PowerManager.ON_AFTER_RELEASE,
                getClass().getCanonicalName());
        wl.acquire();//锁屏的情况下，有消息点亮屏幕
        wl.release();

    }


    /**
     * Builds a notification that opens targetClass with the given extras when tapped, waking a
     * locked screen first.
     */
    @SuppressLint("NewApi")
    private void showNotification(Context context, String text, Bundle bundle, Class targetClass) {
        if (DeviceUtil.isScreenLocked(context)) {
            DeviceUtil.wakeScreen(context);
        }
        Intent intent = new Intent(context, targetClass);

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The low 28 bits of the clock give a non-negative request code, so PendingIntents made in
        // different milliseconds stay distinct and FLAG_UPDATE_CURRENT does not overwrite an
        // earlier one's extras.
        int random = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher).setTicker(text).setContentText(text).setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setDefaults(Notification.DEFAULT_ALL);

        Notification notification = new Notification.BigTextStyle(builder).bigText(text).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond clock cast to int is the notification id, so each call adds a new entry
        // instead of replacing the previous one.
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Same layout and id scheme as the clickable variant but with no content intent, so tapping it
     * opens nothing.
     */
    @TargetApi(16)
    private void showNotification(Context context, String text) {
        Notification.Builder builder = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher).setContentText(text).setAutoCancel(true).setTicker(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setDefaults(Notification.DEFAULT_ALL);

        Notification notification = new Notification.BigTextStyle(builder).bigText(text).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Decides per code what happens, depending on whether the top task belongs to this app. In the
     * foreground most codes only set targetClass and bundle for the notification. In the
     * background the screen is woken, and codes 7 and 8 launch NMainActivity directly.
     */
    private void isBackground(Context context, Intent intent, int code, JSONObject data) {
        String message = null;
        String orderNum = null;
        try {
            // Both keys are read with getString, so a missing "message" skips reading "orderNum"
            // too and both stay null; the branches below then pass null on.
            message = data.getString("message").toString();
            orderNum = data.getString("orderNum").toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is inspected; an empty list does nothing here, so only the targets set
        // earlier in sortPushMessage apply.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
            // The top package is compared with this app's own package to tell foreground from
            // background.
            if ("com.belredor.deliverydriver".equals(packageName)) {
                // 应用在前台处理
                switch (code) {
                    // A logged-in driver gets DialogService started with the order number;
                    // otherwise nothing appears, because sortPushMessage shows no plain
                    // notification for code 1.
                    case 1:
                        if (spHelper.getBooleanData("login", false)) {
                            Intent intent2 = new Intent(context, DialogService.class);
                            intent2.putExtra("orderNum", orderNum);
                            intent2.putExtra("isOldOrder", false);
                            context.startService(intent2);
                        }
                        break;
                    case 6:
                        // 下线消息
                        LogUtil.d(TAG, "收到单点登录推送");
                        if (spHelper.getBooleanData("login", false)) { //如果登录
                            // Reuses the broadcast intent, with its extras, as the launch intent
                            // for MyDialogActivity; FLAG_ACTIVITY_NEW_TASK is required because the
                            // start comes from a receiver context, not an activity.
                            intent.setClass(context, MyDialogActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key", code);
                            intent.putExtra("text", message);
                            context.startActivity(intent);

                        }


                        break;
                    case 7: // 点单消息

                        // Codes 7, 8, 9, 10 and 20 point the notification at NMainActivity with
                        // key and text extras; clearNotification runs before the finally block
                        // posts the new one, so only that one remains.
                        targetClass = NMainActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        EventBus.getDefault().post(new PointOrderEvent());

                        break;

                    case 8:

                        targetClass = NMainActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 9: // 取消订单

                        //弹出取消提示框
                        if (spHelper.getBooleanData("login", false)) {
                            // Posts the cancellation and ClickEvent(0) to subscribers before
                            // CancelDialogService is started with the order number.
                            EventBus.getDefault().post(new OrderCancelEvent());
                            EventBus.getDefault().post(new ClickEvent(0));

                            targetClass = NMainActivity.class;
                            this.bundle = new Bundle();
                            this.bundle.putInt("key", code);
                            this.bundle.putString("text", text);
                            clearNotification(context);
                            LogUtil.d(TAG, "orderNum:" + orderNum);
                            Intent intent2 = new Intent(context, CancelDialogService.class);
                            intent2.putExtra("orderNum", orderNum);
                            context.startService(intent2);
                        }


                        break;

                    case 10: // 完成订单通知
                        LogUtil.d(TAG, "收到完成订单通知");
                        EventBus.getDefault().post(new ClickEvent(0));

                        targetClass = NMainActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 20: // 中单推送

                        LogUtil.d(TAG, "中单通知");
                        if (spHelper.getBooleanData("login", false)) { //如果登录
                            EventBus.getDefault().post(new ClickEvent(0));

                            targetClass = NMainActivity.class;
                            this.bundle = new Bundle();
                            this.bundle.putInt("key", code);
                            this.bundle.putString("text", text);
                            clearNotification(context);
                            LogUtil.d(TAG, "orderNum:" + orderNum);
                            // ElectDialogService receives the order number, which is null when the
                            // payload had no "message" or "orderNum" key.
                            Intent intent2 = new Intent(context, ElectDialogService.class);
                            intent2.putExtra("orderNum", orderNum);
                            context.startService(intent2);

                        }

                        break;


                    case 21:

                        LogUtil.d(TAG, "告知司机前一天的任务奖励和超任务奖励");

                        // Codes 21, 22, 11 and 100 make the notification open WalletActivity.
                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;
                    case 22:

                        LogUtil.d(TAG, "货主微信支付成功推送给车主");

                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;


                    case 11: // 入账钱包
                        LogUtil.d(TAG, "收到入账钱包通知");
                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 100:
                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 101:

                        // Code 101 passes the order number as "id" and, unlike the other codes,
                        // leaves existing notifications in place.
                        targetClass = OrderDetailActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putString("id", orderNum);
                        break;
                }
            } else {
                //获取锁,屏幕唤醒
                acquireWakeLock(context);
                // The screen has just been woken; this switch has no case for codes 20 and 100, so
                // those get the plain notification.
                switch (code) {
                    case 1:
                        if (spHelper.getBooleanData("login", false)) {
                            Intent intent2 = new Intent(context, DialogService.class);
                            intent2.putExtra("orderNum", orderNum);
                            intent2.putExtra("isOldOrder", false);
                            context.startService(intent2);
                        } else {
                            // No bundle is set here, so LoginActivity opens with whatever
                            // this.bundle already holds, normally null.
                            this.targetClass = LoginActivity.class;
                            clearNotification(context);

                        }


                        break;

                    case 7: // 点单消息

                        clearNotification(context);

                        // The broadcast intent is retargeted and launched as is, so the push
                        // extras travel along with "key" and "text"; message may be null.
                        intent.setClass(context, NMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("key", code);
                        intent.putExtra("text", message);
                        context.startActivity(intent);
                        EventBus.getDefault().post(new PointOrderEvent());


                        break;

                    case 8:

                        clearNotification(context);

                        intent.setClass(context, NMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("key", code);
                        intent.putExtra("text", message);
                        context.startActivity(intent);

                        break;

                    case 9: //取消订单

                        //弹出取消提示框
                        if (spHelper.getBooleanData("login", false)) {
                            EventBus.getDefault().post(new OrderCancelEvent());
                            EventBus.getDefault().post(new ClickEvent(0));
                            targetClass = NMainActivity.class;
                            this.bundle = new Bundle();
                            this.bundle.putInt("key", code);
                            this.bundle.putString("text", text);
                            clearNotification(context);
                            LogUtil.d(TAG, "orderNum:" + orderNum);
                            Intent intent2 = new Intent(context, CancelDialogService.class);
                            intent2.putExtra("orderNum", orderNum);
                            context.startService(intent2);
                        }

                        break;

                    case 10: // 完成订单通知
                        LogUtil.d(TAG, "收到完成订单通知");
                        EventBus.getDefault().post(new ClickEvent(0));

                        targetClass = NMainActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;


                    // In the background the offline notice becomes a notification opening
                    // NMainActivity with key 6, instead of the MyDialogActivity used in the
                    // foreground.
                    case 6://下线推送
                        this.targetClass = NMainActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);

                        break;


                    case 21:

                        LogUtil.d(TAG, "告知司机前一天的任务奖励和超任务奖励");

                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 22:

                        LogUtil.d(TAG, "货主微信支付成功推送给车主");

                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;

                    case 11: // 入账钱包
                        LogUtil.d(TAG, "收到入账钱包通知");
                        targetClass = WalletActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putInt("key", code);
                        this.bundle.putString("text", text);
                        clearNotification(context);
                        break;
                    // Same target as in the foreground; the order number is logged first.
                    case 101:
                        Log.i("lina", "receiver payload :---->" + orderNum);
                        targetClass = OrderDetailActivity.class;
                        this.bundle = new Bundle();
                        this.bundle.putString("id", orderNum);
                        break;


                }
            }
        }
    }

    /**
     * cancelAll removes every notification this app has posted, including earlier push
     * notifications, not only the one for the current message.
     */
    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


}
