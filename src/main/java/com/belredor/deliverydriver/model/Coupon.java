/*
 * Serializable coupon with value, start and end time strings, and status Y usable, N unusable, P
 * used.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class Coupon implements Serializable{
	private static final long serialVersionUID = -845325787319035657L;
	public int id;
	public int value;
	public String startTime;
	public String endTime;
	public String desc;
	public String status;	//状态 Y:可用;N:不可用;P:已使用
}
