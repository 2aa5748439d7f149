package com.amap.api.navi;

/** Stand-in for AMap's navigation view callbacks. */
public interface AMapNaviViewListener {
    /** The driver left the navigation screen. */
    void onNaviCancel();
}
