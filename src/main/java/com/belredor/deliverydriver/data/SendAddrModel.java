/*
 * Serializable public-field address record with contact details, region text, coordinates as
 * doubles, and a separate customAddress string.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class SendAddrModel implements Serializable {

    public String addressName;
    public String contactor;
    public String tel;
    public String province;
    public String city;
    public String area;
    public String address;
    public double lat;
    public double lng;
    public String customAddress;
}
