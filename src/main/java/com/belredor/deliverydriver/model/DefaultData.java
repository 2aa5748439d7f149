/*
 * Serializable result carrying an order number, a transaction serial number, an amount and
 * integral points.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class DefaultData implements Serializable{
	private static final long serialVersionUID = 5823735633075579515L;
	public String orderNum;	//订单号
	public String transNo;	//流水号
	public float amount;	//金额
	public int integral;	//积分
}
