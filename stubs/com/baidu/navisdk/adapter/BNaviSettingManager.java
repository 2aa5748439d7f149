package com.baidu.navisdk.adapter;

/** Stand-in for Baidu navigation's settings: the guide here draws and says nothing, so there is nothing to set. */
public class BNaviSettingManager {

    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }
}
