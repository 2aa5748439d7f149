/*
 * Stores a picked place with its coordinates and administrative areas. Every field is set once in
 * the constructor and read back through getters. LitePal maps the class to a table through
 * DataSupport.
 */
package com.belredor.deliverydriver.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal 表：地址搜索选过的地点（历史地址），按 id 倒序列出。
 */
public class HistoryAddressMode extends DataSupport {
    private String address;
    private String city;
    private String addressName;
    private double latitude;
    private double longitude;
    private String district;
    private String province;

    /**
     * The arguments come in the order address, city, name, latitude, longitude, district,
     * province. Latitude comes before longitude, which is the reverse of BCApi.addLocation.
     */
    public HistoryAddressMode(String address, String city, String addressName, double latitude,
                              double longitude, String district, String province) {
        this.address = address;
        this.city = city;
        this.addressName = addressName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.district = district;
        this.province = province;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getAddressName() {
        return addressName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistrict() {
        return district;
    }

    public String getProvince() {
        return province;
    }

}
