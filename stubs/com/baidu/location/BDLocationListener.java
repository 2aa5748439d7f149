package com.baidu.location;

/** Stand-in for Baidu's location callback (Baidu's location SDK is not served; it needs native code and Baidu's servers). */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
