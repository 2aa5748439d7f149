package com.amap.api.location;

/** Stand-in for AMap's location callback (the AMap location SDK needs AMap's servers and a key). */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
