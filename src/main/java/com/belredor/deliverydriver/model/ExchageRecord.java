/*
 * Serializable exchange record: id, creation date string, user id, name and the integral points
 * involved.
 */
package com.belredor.deliverydriver.model;

import java.io.Serializable;

/**
 * 兑换纪录
 *
 */
public class ExchageRecord implements Serializable{
	private static final long serialVersionUID = 1288593393548498072L;
	public int id;
	public String createDate;
	public int userId;
	public String name;
	public int integral;
}
