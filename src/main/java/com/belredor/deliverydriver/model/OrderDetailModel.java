package com.belredor.deliverydriver.model;

import com.belredor.deliverydriver.data.SendAddrModel;

import java.util.List;

public class OrderDetailModel {
	public String orderNum;			//订单号
	public String useDate; 			//用车时间
	public String createDate;		//下单时间
	public String type;				//用车类型	Y:预约用车,N:立即用车
	public SendAddrModel start;			//发货地址
	public SendAddrModel end;			//收货地址
	/**
	 * Starts null; the list is only present if the reply fills it.
	 */
	public List<SendAddrModel> passbys;	//途径点
	public String carType;			//车型
	public String insurance;		//保费
	public String goodType;			//货物类型
	public String goodWeight;		//货物重量
	public String tip;				//小费
	public String oServices;		//备注
	/**
	 * Only these two fields start as "0"; every other field starts null.
	 */
	public String driverAmount = "0";	//基础补贴
	public String baseAmount = "0";		//基础价钱
	public String payType;			//支付方式	1:现金支付，2：微信支付 3：支付宝支付
	public String coupon;			//优惠劵
	public String amount;			//增值服务
	public String payAmount;		//实付款
	/**
	 * The same digits mean different states in MainModel.status, e.g. 4 and 5.
	 */
	public String status;	//状态 订单状态	O:待支付,1:待抢单,2:待司机到达装货地点,3:已到达装货地点,4:待收货人签收,5:已完成,6:货主提前取消,7:司机提前取消
	public String isPay;			//是否共付	Y:已付款,N:未付款
	public String isComment;			//是否评论	Y:不需要评论,N:需要评论
	public String isSenderCancel;	//是否发货人取消订单
	public String isDriverCancel;	//是否司机取消订单
    public String serviceDesc;    //增值服务文案
    public String totalInsurance; //总保费
    public String senderName;     //发件人姓名
    public String senderTel;  //发件人电话
    public String isSenderOK; //发送人确认
    public String isDriverOK; //司机确认
}
