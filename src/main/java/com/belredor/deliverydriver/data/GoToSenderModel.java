/*
 * Read-only pickup details for an order: coordinates, address text and name, a custom address,
 * sender phone, pay type and order number.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/**
 * 起始信息
 */
public class GoToSenderModel implements Serializable {

    /**
     * customAddress : null
     * payType : 3
     * orderNum : DC2017122110580241461
     */

    private static final long serialVersionUID = 1L;
    /**
     * customAddress is null in the sample, so null-check it before use.
     */
    private String customAddress;
    /**
     * lat and lng read 0.0 when unset, and 0,0 is a valid point, so zero alone does not mark a
     * missing location.
     */
    private double lat;
    private double lng;
    private int payType;
    private String address;
    private String sendTel;
    private String orderNum;
    private String addressName;

    public String getCustomAddress() {
        return customAddress;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getPayType() {
        return payType;
    }

    public String getAddress() {
        return address;
    }

    public String getSendTel() {
        return sendTel;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getAddressName() {
        return addressName;
    }
}
