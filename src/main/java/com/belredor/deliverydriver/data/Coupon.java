/*
 * Serializable coupon with int id and value and String status, description and time fields; the
 * times are text, so parse them before comparing.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class Coupon implements Serializable {
    /**
     * id : 2
     * value : 2
     * desc : 2
     * status : 1
     * endTime : 2
     * startTime : 2
     */

    private static final long serialVersionUID = -845325787319035657L;

    public int id;
    public int value;
    public String desc;
    public String status;
    public String endTime;
    public String startTime;
}
