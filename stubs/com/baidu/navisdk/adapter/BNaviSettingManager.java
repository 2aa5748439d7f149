package com.baidu.navisdk.adapter;

/** Stand-in for Baidu navigation's settings: kept; the guide here draws and says nothing. */
public class BNaviSettingManager {

    private static int showTotalRoadConditionBar;
    private static int voiceMode;
    private static int realRoadCondition;

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }
}
