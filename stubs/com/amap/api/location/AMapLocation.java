package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for AMap's location fix: a fix from Android's LocationManager, with the address
 * fields that Android's Geocoder could give for it (null when it gave none).
 */
public class AMapLocation extends Location {

    private String province;
    private String city;
    private String district;
    private String address;
    private String description;

    AMapLocation(Location fix, Address place) {
        super(fix);
        if (place != null) {
            province = place.getAdminArea();
            city = place.getLocality();
            district = place.getSubLocality();
            address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
            description = place.getFeatureName() != null ? "在" + place.getFeatureName() + "附近" : null;
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    /** 0 (success): the stand-in hands on only real fixes, never a failed one. */
    public int getErrorCode() {
        return 0;
    }

    /** 1 for a satellite fix, 5 for a network (Wi-Fi/cell) fix, as AMap numbers them. */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }
}
