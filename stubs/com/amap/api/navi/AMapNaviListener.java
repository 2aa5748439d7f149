package com.amap.api.navi;

/** Stand-in for AMap's navigation engine callbacks. */
public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] routeIds);
}
