/*
 * Opens a driving navigation screen between two points passed as intent extras: the device
 * position "mylat"/"mylng" and the target "lat"/"lng". Each point is placed in its own one-element
 * start or end list when the view is set up. When the navigation object reports it is ready, a
 * drive route is calculated from those lists, and a successful calculation starts guidance at
 * once.
 */
package com.belredor.deliverydriver.ui.order.AMapNav;

import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.belredor.deliverydriver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德驾车导航界面
 */
public class AMapNaviViewActivity extends NavBaseActivity {

    private double mylng;
    private double mylat;
    private double lng;
    private double lat;

    /**
     * 导航终点经纬度
     */
    protected NaviLatLng endLatlng = null;
    /**
     * 导航起点经纬度
     */
    protected NaviLatLng startLatlng = null;
    /**
     * 起点集合
     */
    protected final List<NaviLatLng> sList = new ArrayList<>();
    /**
     * 终点集合
     */
    protected final List<NaviLatLng> eList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_navi_view);
        // getParam must run before getView, because getView builds the start and end points from
        // the fields getParam fills; in the other order both points would come from the 0.0
        // defaults.
        getParam();
        getView(savedInstanceState);

    }

    private void getView(Bundle savedInstanceState) {
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);

        // NaviLatLng takes latitude first, then longitude.
        startLatlng = new NaviLatLng(mylat, mylng);
        endLatlng = new NaviLatLng(lat, lng);
        sList.add(startLatlng);
        eList.add(endLatlng);
    }

    private void getParam() {
        // A missing extra falls back to 0.0, so an absent coordinate gives a point at latitude or
        // longitude zero rather than an error.
        mylng = getIntent().getDoubleExtra("mylng", 0.0);
        mylat = getIntent().getDoubleExtra("mylat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0.0);
        lat = getIntent().getDoubleExtra("lat", 0.0);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // 获取算路策略，失败时使用0
        int strategy = 0;
        try {
            // If the conversion throws, strategy stays 0 and the route is still calculated.
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);//驾车路线
    }

    /**
     * 路径规划成功
     */
    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        super.onCalculateRouteSuccess(routeIds);

        //开始路径导航
        mAMapNavi.startNavi(1);
    }

}
