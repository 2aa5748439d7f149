package com.belredor.deliverydriver.model;

/**
 * lng and lat read 0.0 when never set.
 */
public class SendAddrModel {
	public String name;				//姓名
	public String tel;				//电话
	public String province;			//省
	public String city;				//市
	public String area;				//区
	public double lng;				//经度
	public double lat;				//纬度
	public String address;			//地址
}
