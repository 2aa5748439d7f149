/*
 * Starts Baidu turn-by-turn navigation between a start and an end coordinate passed in the intent.
 * onCreate reads the extras and creates a working folder on external storage. Only then does it
 * initialise BaiduNaviManager, whose initSuccess callback applies navigation settings and plans
 * the two-point route. The route listener then opens BNDemoGuideActivity. The static activityList
 * holds each instance between onCreate and onDestroy, and the route listener scans it so that no
 * second guide screen is started.
 */
package com.belredor.deliverydriver.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterLogUtil;
import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InteriorBNActivity extends Activity {



    /**
     * Bundle key under which the start node is handed to the guide screen.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    /**
     * Static and shared by every instance; each activity must be removed in onDestroy, or finished
     * activities would stay referenced from here.
     */
    public static List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Folder created under the external storage root and given to the navigation SDK as its
     * working directory.
     */
    private static final String APP_FOLDER_NAME = "BNSDKSimple";
    private String mSDCardPath = null;
    private String authinfo = null;
    private double sLongitude,sLatitude,eLongitude,eLatitude;
    private Intent intent;
    private String name,description;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityList.add(this);
        initView();
        // Without mounted storage or the folder, the engine is never initialised and no route is
        // planned.
        if (initDirs()) {
            initNavi();
        }

        BNOuterLogUtil.setLogSwitcher(true);
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        super.onDestroy();
    }

    /**
     * Entry point for callers: stores both coordinate pairs and the two labels as extras that
     * initView reads back under the same keys.
     */
    public static void actionActivity(Context context , double sLongitude,double sLatitude,double eLongitude,double eLatitude,String name,String description  ){
        Intent intent = new Intent(context,InteriorBNActivity.class);
        intent.putExtra("sLongitude",sLongitude);
        intent.putExtra("sLatitude",sLatitude);
        intent.putExtra("eLatitude",eLatitude);
        intent.putExtra("eLongitude",eLongitude);
        intent.putExtra("name",name);
        intent.putExtra("description",description);
        context.startActivity(intent);
    }

    private void initView(){
        intent = getIntent();
        // Missing coordinate extras default to 0, which would plan from or to latitude 0,
        // longitude 0.
        sLongitude = intent.getDoubleExtra("sLongitude",0);
        sLatitude = intent.getDoubleExtra("sLatitude",0);
        eLongitude = intent.getDoubleExtra("eLongitude",0);
        eLatitude = intent.getDoubleExtra("eLatitude",0);

        // name labels the start node and description labels the end node in routeplanToNavi.
        name = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
    }

    /**
     * 开始算路的监听器
     */
    private void initListener() {
        // Route planning runs only once the SDK reports it is initialised; initSetting calls this
        // after initSuccess.
        if (BaiduNaviManager.isNaviInited()) {
            routeplanToNavi();
        }
    }

    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        // An existing folder counts as success. A failed or throwing mkdir returns false.
        if (!f.exists()) {
            try {
                if (!f.mkdir()) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getSdcardDir() {
        // Returns null unless external storage is mounted, which makes initDirs fail.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void routeplanToNavi() {
        // Both nodes take longitude first, then latitude, in BD09LL coordinates; the listener
        // keeps the start node so it can pass it on.
        BNRoutePlanNode sNode = new BNRoutePlanNode(sLongitude , sLatitude, name, null, BNRoutePlanNode.CoordinateType.BD09LL);
        BNRoutePlanNode eNode = new BNRoutePlanNode(eLongitude, eLatitude, description, null, BNRoutePlanNode.CoordinateType.BD09LL);

        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        list.add(eNode);
        // The start and end nodes are given in that order; the listener opens the guide screen
        // once the route is ready.
        BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener2(sNode));
    }

    private void initNavi() {
        // Uses the storage root found by initDirs, so this must run only after initDirs has
        // succeeded.
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 is treated as a passed key check; any other status gets the SDK's
                // message appended.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                // The message goes into authinfo and the toast is posted through runOnUiThread, so
                // the auth callback works even if it runs off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(InteriorBNActivity.this, authinfo, Toast.LENGTH_LONG).show();

                    }
                });
            }

            @Override
            public void initSuccess() {
                Toast.makeText(InteriorBNActivity.this, "百度导航引擎初始化成功", Toast.LENGTH_SHORT).show();
                // Settings are applied before any route is planned, because initSetting ends by
                // calling initListener.
                initSetting();
            }

            @Override
            public void initStart() {
                Toast.makeText(InteriorBNActivity.this, "百度导航引擎初始化开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void initFailed() {
                Toast.makeText(InteriorBNActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }


        }, null, ttsHandler, ttsPlayStateListener);

    }

    /**
     * Opens the guide screen when the SDK is ready to navigate, carrying the start node it was
     * built with in a Bundle.
     */
    public class DemoRoutePlanListener2 implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener2(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            for (Activity ac : activityList) {

                // A class name ending in BNDemoGuideActivity means a guide screen is already
                // listed in activityList, so the method returns without starting another.
                if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {

                    return;
                }
            }
            Intent intentGuide = new Intent(InteriorBNActivity.this, BNDemoGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intentGuide.putExtras(bundle);
            startActivity(intentGuide);
        }

        @Override
        public void onRoutePlanFailed() {
            // Route failure only shows a toast; this screen stays open with no retry.
            Toast.makeText(InteriorBNActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the toast to the UI thread, so the TTS hooks below may call it from any thread.
     */
    public void showToastMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InteriorBNActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initSetting(){
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        // Route planning is started from here, so it waits until the engine has initialised and
        // the settings are applied.
        initListener();
    }

    private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {

        @Override
        public void playEnd() {
            showToastMsg("TTSPlayStateListener : TTS play end");
        }

        @Override
        public void playStart() {
            showToastMsg("TTSPlayStateListener : TTS play start");
        }
    };

    /**
     * Built when the activity is constructed, normally on the main thread, so handleMessage runs
     * there; what 1 reports play start, 2 play end, and other values are ignored.
     */
    private Handler ttsHandler = new Handler() {
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case 1: {
                    showToastMsg("Handler : TTS play start");
                    break;
                }
                case 2: {
                    showToastMsg("Handler : TTS play end");
                    break;
                }
                default:
                    break;
            }
        }
    };
    private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {

        @Override
        public void stopTTS() {
            Log.e("test_TTS", "stopTTS");
        }

        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
        }

        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }

        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText" + "_" + speech + "_" + bPreempt);

            return 1;
        }

        @Override
        public void phoneHangUp() {

            Log.e("test_TTS", "phoneHangUp");
        }

        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling");
        }

        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS");
        }

        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer");
        }

        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState");
            return 1;
        }

    };
}
