/*
 * Holds the parsed data of the home-page ad; its fields are read only through getters.
 */
package com.belredor.deliverydriver.model;

/**
 * 首页广告接口（v232/user/homead）的 data：图片地址、标题和点击打开的链接。
 */
public class AdvertisemenHttpMode {
    private String imgUrl;
    private String title;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
