package com.lljjcoder.city_20170724.bean;

/** Stand-in for CityPicker's province item (the CityPicker library is not served). */
public class ProvinceBean {

    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
