/*
 * A LitePal record holding one date string, read and written through getData and setData.
 * Extending DataSupport gives it LitePal's save and query methods.
 */
package com.belredor.deliverydriver.model;

import org.litepal.crud.DataSupport;

public class AdvertisementMode extends DataSupport {
    private String date;

    public AdvertisementMode(String date) {
        this.date = date;
    }

    public String getData() {
        return date;
    }

    public void setData(String date) {
        this.date = date;
    }
}
