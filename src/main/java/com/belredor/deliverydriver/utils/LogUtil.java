/*
 * Forwards to android.util.Log only while isDebug is true, and turns a null message into the text
 * "null" through String.valueOf.
 */
package com.belredor.deliverydriver.utils;

import android.util.Log;

/**
 * 日志开关：isDebug 为 false 时不输出。
 */
public class LogUtil {

    /**
     * Public and mutable, so any code can switch logging at runtime; it starts switched off.
     */
    public static boolean isDebug = false;

    private static final String TAG = "deliverydriver";

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
