package com.baidu.location;

import com.amap.api.location.AMapLocation;

/** Stand-in for Baidu's location fix: a fix from Android's LocationManager with the address Android's Geocoder gave. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String addrStr;
    private final String city;

    BDLocation(AMapLocation fix) {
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
}
