/*
 * Registers itself with the shared AMap navigation engine in onCreate and releases it in
 * onDestroy. It forwards resume, pause and destroy to the navigation view once a subclass has set
 * it. Most engine callbacks are left empty for subclasses; cancelling navigation closes the
 * screen.
 */
package com.belredor.deliverydriver.ui.order.AMapNav;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德导航基类: holds the navigation engine and view, hears the engine's callbacks and passes the
 * screen's lifecycle on to the view. Leaving navigation closes the screen.
 */
public class NavBaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    /**
     * 途经点
     */
    protected final List<NaviLatLng> mWayPointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns a shared engine, so the listener must be removed on destroy.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is null until a subclass creates it, hence the null checks in each lifecycle
        // method.
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        // The listener is removed before destroy so the engine no longer calls this activity.
        mAMapNavi.removeAMapNaviListener(this);
        mAMapNavi.destroy();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onNaviCancel() {
        // Ending navigation from the view closes the activity, which then releases the engine in
        // onDestroy.
        finish();
    }
}
