package com.belredor.deliverydriver.model;

import java.io.Serializable;
import java.util.List;

/**
 * shareNum and shareIntegral are ints; shareDesc starts null.
 */
public class ShareCode implements Serializable{
	private static final long serialVersionUID = 3087452796132670636L;
	public String shareCode;
	public int shareNum;
	public int shareIntegral;
	public List<String> shareDesc;
}
