/*
 * Holds one app-wide SharedPreferences handle in a static field. instance(Context) must run before
 * getInstance, which returns null until then. Writes use apply, so they reach memory at once and
 * disk in the background.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局存储单例，Application 启动时 instance(Context) 初始化一次。
 * 和 SPHelper 是同一个文件（SPHelper.FILE_NAME），H5 页面存的 sessionId/authorization
 * 与登录时经 SPHelper 存的 authorization、userid 都在一处。
 */
public class Preference {

    private static Preference instance;

    private final SharedPreferences sp;

    private Preference(Context context) {
        // Using the application context keeps an Activity from being held by the static instance.
        sp = context.getApplicationContext().getSharedPreferences(SPHelper.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void instance(Context context) {
        // A second call replaces the instance, but both instances point at the same preferences
        // file.
        instance = new Preference(context);
    }

    public static Preference getInstance() {
        return instance;
    }

    /**
     * 没有存过时返回 ""。
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * 没有存过时返回 0。
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
