/*
 * setLocationMode and the setters after setLocationCacheEnable ignore their arguments here,
 * whereas AMap applies them to how it locates.
 */
package com.amap.api.location;

/** Stand-in for AMap's location options: the ones a device's LocationManager can honour are used. */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTPS }

    long interval = 2000;
    boolean onceLocation;
    boolean needAddress = true;
    boolean locationCacheEnable = true;

    /** The protocol of AMap's network location requests; no request leaves this device. */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean scan) {
        return this;
    }
}
