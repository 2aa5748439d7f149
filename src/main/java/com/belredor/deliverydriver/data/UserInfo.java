/*
 * Serializable account profile held in public mutable fields, including password and token as
 * plain strings. type, isCompany and status are Strings, not enums, so callers compare them by
 * string value with equals.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = -4750973422043728491L;
	public int id;
    public String account;
    public String password;
    public String tel;
    public String gender;
    public String token;
    public String status;
    public String type;                 // 帐号属性（0 表示个人帐号，1 表示公司帐号）
    public String isCompany;            // 公司角色（standard：普通个人，bindingCompany:绑公司个人，manageCompany:企业主）
    public String createDate;
    public String useStatus;
    public int integral;
    public String level;                // 级别
    public String shareCode;            // 邀请码
    public int releaseNum;			    // 发单数
    public int sendNum;			        // 送货数
    public int getNum;			        // 接单数
    public int cancelNum;		        // 取消数
    public int finishNum;		        // 完成数
    /**
     * Averages and balances are floats, so fractional values carry float precision.
     */
    public float avgPoint;			    // 平均评分
    public float amount;			    // 账户值
    
}
