/*
 * Detail record of one home item: pics, content and kucun beyond HomeModel's fields.
 */
package com.belredor.deliverydriver.model;

public class HomeDetailModel {
	public String id;
	public String topicname;
	public String pic;
	public String pics;
	public String jianjie;
	public String content;
	public String price;
	public String price_s;
	public int kucun;
}
