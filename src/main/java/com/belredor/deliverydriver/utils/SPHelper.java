/*
 * Wraps a private SharedPreferences file with typed getters and setters, each getter taking the
 * caller's default for a missing key. make builds a new wrapper on every call, but all wrappers
 * open the same file through the application context, so a value written through one is read
 * through any other. Setters use apply, writing to disk asynchronously, and clearData removes
 * every key in the file.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户数据存储（登录信息、位置、开关等）。
 * 与 Preference 用同一个文件，所以 authorization、sessionId、userid 不论从哪边写入，两边都能读到；
 * clearData()（退出登录）也一并清掉。定位缓存（driverLocData）和引导提示（SPTipHelper）各用自己的文件。
 */
public class SPHelper {

    /**
     * Package-private so that Preference opens the same file; changing the name would split the
     * two stores and leave stored values behind in the old file.
     */
    static final String FILE_NAME = "deliverydriver";

    private final SharedPreferences sp;

    private SPHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPHelper make(Context context) {
        return new SPHelper(context);
    }

    public String getStringData(String key, String defValue) {
        // A key stored with a different type makes SharedPreferences throw ClassCastException
        // instead of returning the default.
        return sp.getString(key, defValue);
    }

    public void setStringData(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBooleanData(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBooleanData(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getIntData(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void setIntData(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLongData(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void setLongData(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public float getFloatData(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

    public void setFloatData(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    /**
     * 清空全部数据（退出登录时调用）。
     */
    public void clearData() {
        sp.edit().clear().apply();
    }
}
