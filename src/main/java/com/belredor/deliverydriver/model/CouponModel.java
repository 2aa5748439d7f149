/*
 * Serializable page of coupons: the page number as a string plus that page's Coupon list.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;
import java.util.List;

public class CouponModel implements Serializable{
	private static final long serialVersionUID = 578772846050194793L;
	public String pageNo;
	public List<Coupon> list;
}
