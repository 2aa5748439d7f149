/*
 * Transaction serial number, amount, integral as float, and order number.
 */
package com.belredor.deliverydriver.model;

public class LevelPointModel {
	public String transNo;//流水号
	public float amount;//金额
	public float integral;//积分
	public String orderNum;
	
}
