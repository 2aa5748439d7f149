package com.baidu.location;

import android.location.Address;
import android.location.Location;

/** Stand-in for Baidu's location fix: a fix from Android's LocationManager with the address Android's Geocoder gave. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private String addrStr;
    private String city;

    BDLocation(Location fix, Address place) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        if (place != null) {
            addrStr = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
            city = place.getLocality();
        }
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
