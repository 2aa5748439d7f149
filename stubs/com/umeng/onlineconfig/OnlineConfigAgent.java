package com.umeng.onlineconfig;

import android.content.Context;

/** Stand-in for Umeng's online parameters (a retired Umeng server, not served): there is nothing to fetch. */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }
}
