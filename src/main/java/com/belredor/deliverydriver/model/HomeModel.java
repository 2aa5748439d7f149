/*
 * Summary record of one home item, with price, price_s and totalcount.
 */
package com.belredor.deliverydriver.model;

public class HomeModel {
	public String id;
	public String topicname;
	public String pic;
	public String jianjie;
	public String price;
	public String price_s;
	public int totalcount;
}
