package com.baidu.location;

/** Stand-in for Baidu's location options: the ones a device's LocationManager can honour are used. */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    /** GPS and network fixes are both used. */
    public void setOpenGps(boolean openGps) {
    }

    /** The fixes keep their WGS-84 coordinates: no datum shift is made here. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
