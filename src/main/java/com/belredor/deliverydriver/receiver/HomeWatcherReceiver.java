package com.belredor.deliverydriver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belredor.deliverydriver.utils.LogUtil;

/**
 * Home 键监听（BActivity 在前台时注册 ACTION_CLOSE_SYSTEM_DIALOGS）。
 * reason 为 "homekey" 是按了 Home 键，"recentapps" 是最近任务键。
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String TAG = "HomeWatcherReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "reason: " + intent.getStringExtra("reason"));
    }
}
