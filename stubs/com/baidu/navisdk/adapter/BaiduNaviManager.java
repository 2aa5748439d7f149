package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Baidu's navigation engine (not served; native engine, voice and Baidu's key
 * server). It answers on the main thread: the engine starts and is ready, and a route with a start
 * and an end is planned, so the caller opens its guide screen. No key check reaches Baidu, so no
 * key result is reported.
 */
public class BaiduNaviManager {

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    public interface TTSPlayStateListener {
        void playStart();

        void playEnd();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private static boolean inited;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNaviInited() {
        return inited;
    }

    public void init(Activity activity, String sdcardRoot, String appFolderName, final NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                inited = true;
                listener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, final List<BNRoutePlanNode> nodes, int preference,
                                   boolean realNavi, final RoutePlanListener listener) {
        if (!inited) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nodes != null && nodes.size() >= 2) {
                    listener.onJumpToNavigator();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
        return true;
    }
}
