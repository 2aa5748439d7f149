/*
 * Address record for location search, built empty, from an AMap search Tip, or from a
 * HistoryAddressMode. Both converting constructors return early on null input, leaving every field
 * at its default. Neither one sets contactor or tel, so callers assign those fields directly.
 */
package com.belredor.deliverydriver.data;

import com.amap.api.services.help.Tip;

import java.io.Serializable;

/**
 * 搜索搜地址Model
 *
 */
public class SearchLocation implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "SearchLocation";
    public String contactor;
    public String tel;
    public String address;
    public double lat;
    public double lng;
    public String city;
    public String addressName;
    public String district;
    public String province;

    public SearchLocation() {

    }

    /**
     * Copies the name and point from the tip. The address is the district text joined directly to
     * the street text with no separator. If either part is null, Java string concatenation writes
     * the word null into the result.
     */
    public SearchLocation(Tip tip) {
        if (tip == null) {
            return;
        }
        this.addressName = tip.getName();
        this.address = tip.getDistrict() + tip.getAddress();
        // When the tip has no point, lat and lng stay 0.0. A zero pair therefore also means no
        // coordinates.
        if (tip.getPoint() != null) {
            this.lat = tip.getPoint().getLatitude();
            this.lng = tip.getPoint().getLongitude();
        }
    }

    /**
     * Copies the address, region fields and coordinates from a saved history entry.
     */
    public SearchLocation(HistoryAddressMode model) {
        if (model == null) {
            return;
        }
        this.address = model.getAddress();
        this.city = model.getCity();
        this.lat = model.getLatitude();
        this.lng = model.getLongitude();
        this.city = model.getCity();
        this.district = model.getDistrict();
        this.province = model.getProvince();
        this.addressName = model.getAddressName();
    }


    /**
     * Prints all nine public fields. The serial id and TAG are static and left out.
     */
    @Override
    public String toString() {
        return "SearchLocation [contactor=" + contactor +
                ",  address=" + address + ", city=" + city + ", district=" + district +
                ", province=" + province + ", lat=" + lat + ", lng=" + lng +
                ", addressName=" + addressName + ", tel=" + tel + "]";
    }
}
