package com.belredor.deliverydriver.model;

/**
 * Every field starts null; the Y/N flags are strings compared by value, not booleans.
 */
public class OrderModel {
	public String id;
	public String orderNum;
	public String type; 			//订单类型	Y:预约用车，NN:即时用车
	public String createDate;		//创建时间
	public String status;	//订单状态	
	public String carType;			//车型	2|4T、3|8T、4|11T
	public String payType;     //支付方式
	public String driverAmount;			//司机补贴
	public String amount;			//订单价格
	public SendAddrModel startaddress;	//发货地址
	public SendAddrModel endaddress;	//收货地址
	public String isPay;			//是否共付	Y:是,N:否
	public String isCancel;
	public String isRenturn;
	public String isDriverOk;
	public String isSenderOk;

}
