package com.lljjcoder.city_20170724.bean;

/** Stand-in for CityPicker's city item (the CityPicker library is not served). */
public class CityBean {

    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
