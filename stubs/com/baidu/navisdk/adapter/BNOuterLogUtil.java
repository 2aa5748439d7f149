package com.baidu.navisdk.adapter;

/** Stand-in for Baidu navigation's log switch. */
public class BNOuterLogUtil {

    private static boolean logOn;

    public static void setLogSwitcher(boolean on) {
        logOn = on;
    }
}
