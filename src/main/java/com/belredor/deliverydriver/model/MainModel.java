package com.belredor.deliverydriver.model;

import com.belredor.deliverydriver.data.SendAddrModel;

public class MainModel {
	public String id;				//id
	public String orderNum;			//订单号
	public String type; 			//订单类型	Y:预约用车，NN:即时用车
	public String useDate;			//用车时间
	public String createDate;		//创建时间
	public String status;	//状态 订单状态	O:待支付,1:待司机接单,2:待司机到达装货地点,3:已到达装货地点,4:待司机到达卸货地点,5:已到达卸货地点，6：司机已确认，7：货主已确认,8:已完成,10:司机已取消,20:货主已取消
	public String isFavourite;		//是否为定金预约订单 Y/N
	public String carType;			//车型	2|4T、3|8T、4|11T
	/**
	 * MainAdapter replaces a null or "null" value with "0.1" before showing it.
	 */
	public String kilos;			//公里数
	public SendAddrModel startaddress;	//发货地址
	public SendAddrModel endaddress;	//收货地址
	public String oServices;		//备注
	public String tip;				//小费
	public String baseAmount;		//基础价钱
	public String amount;			//司机补贴
	/**
	 * In metres; MainAdapter divides it by 1000 to show kilometres.
	 */
	public float distance;
	public String payType;
	public boolean isSpeek;//是否是播报语音
}
