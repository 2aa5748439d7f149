/*
 * One page of Coupon entries with its page number as text; list stays null until set, so check it
 * before iterating.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;
import java.util.List;

public class CouponModel implements Serializable {

    /**
     * pageNo : 2
     * list : [{"id":2,"value":2,"desc":"2","status":"1","endTime":"2","startTime":"2"}]
     */

    private static final long serialVersionUID = 578772846050194793L;
    public String pageNo;
    public List<Coupon> list;
}
