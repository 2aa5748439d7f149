/*
 * Serializable so an entry can travel in an Intent or Bundle; its fields have getters only and no
 * setters.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/**
 * 发现页功能入口的一项。
 */
public class FindItemModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String iconUrl;
    private String linkUrl;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
