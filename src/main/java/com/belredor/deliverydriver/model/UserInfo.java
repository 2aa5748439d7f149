package com.belredor.deliverydriver.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = -4750973422043728491L;

	/**
	 * Separate from LoginModel.token; setting one doesn't set the other.
	 */
	public  String token; 

	public int id ;//'用户ID，唯一不重复'
	public String tel ;   //电话
	public String account;//账号
	public String password;//密码
	public String type; //用户类型 N:一般用户
	/**
	 * amount and avgPoint are floats, while integral and the order counts are ints.
	 */
	public float amount;//总余额
	public String createDate;//创建时间
	public String shareCode;//我的邀请码	
	public String level;//等级
	public int integral;//总积分
	public float avgPoint;//平均得分
	/**
	 * gender, isCompany, status and useStatus are single-letter strings, not enums.
	 */
	public String gender;	//性别	W：女 M：男
	public String isCompany;	//是否企业认证	N：未认证， Y：企业认证
	public String status;	//账户状态 N:冻结，Y,正常
	public String useStatus;//账户使用状态 Y:正常 N禁用
	public int sendNum;	//全部订单数	其中：待派单、已完成、已取消的总和
	public int releaseNum;	//待派单数
	public int getNum;		//待抢单数
	public int cancelNum;	//货主取消订单数
	public int finishNum;	//成功订单数		
}
