/*
 * Serializable holder read and written through public fields only. Its cost, id and value are
 * ints, the rest text.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/**
 * 积分兑换对象
 */
public class PointProduct implements Serializable{

	private static final long serialVersionUID = 7638685085555488559L;

    public String desc;                  // 描述
	public String name;                  // 商品名称
	public int integral;                 // 兑换所需的积分
	public String type;                  // 商品类型（产品代号）
	public int id;						 // 兑换的ID
	public int value;					 // 实际数值
	
}
