package com.baidu.navisdk.adapter;

/** Stand-in for Baidu navigation's log switch. */
public class BNOuterLogUtil {

    /** The engine here writes no log. */
    public static void setLogSwitcher(boolean on) {
    }
}
