/*
 * Keeps boolean flags in their own private preferences file, "deliverydriver_tip". Each make call
 * builds a new wrapper over that file. A read returns defValue when the key was never written, and
 * each write is applied without blocking.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 新手引导提示是否已看过。单独一个文件，退出登录（SPHelper.clearData）不会清掉。
 */
public class SPTipHelper {

    private final SharedPreferences sp;

    private SPTipHelper(Context context) {
        // The application context is used, so a wrapper made from an Activity does not hold on to
        // that Activity.
        sp = context.getApplicationContext().getSharedPreferences("deliverydriver_tip", Context.MODE_PRIVATE);
    }

    public static SPTipHelper make(Context context) {
        return new SPTipHelper(context);
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        // apply makes the new value readable at once and writes it to disk in the background.
        sp.edit().putBoolean(key, value).apply();
    }
}
