package com.lljjcoder.city_20170724.bean;

/** Stand-in for CityPicker's district item (the CityPicker library is not served). */
public class DistrictBean {

    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
