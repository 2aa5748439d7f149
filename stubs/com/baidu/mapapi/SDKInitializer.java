package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for Baidu's map SDK start-up (not served; native code and Baidu's key check): nothing to start here. */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
