/*
 * Serializable product redeemable for points: id, name, type, a validity value and the integral
 * required.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class PointProduct implements Serializable{
	private static final long serialVersionUID = 7638685085555488559L;
	public int id;
	public String name;
	public String type;	//类型
	public int value;	//有效期
	/**
	 * '所需积分'
	 */
	public int integral;
	public String desc;
}
