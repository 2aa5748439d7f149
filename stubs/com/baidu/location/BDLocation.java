package com.baidu.location;

import com.amap.api.location.AMapLocation;

/** Stand-in for Baidu's location fix: a fix from Android's LocationManager with the address Android's Geocoder gave. */
public class BDLocation {

    /** Baidu's numbers for a good fix: satellite, cache, offline, offline after a network failure, network. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;
    private final int locType;

    BDLocation(AMapLocation fix) {
        locType = fix.getLocationType() == 1 ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        addrStr = fix.getAddress();
        city = fix.getCity();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    /** The stand-in hands on only real fixes: a satellite or a network one. */
    public int getLocType() {
        return locType;
    }
}
