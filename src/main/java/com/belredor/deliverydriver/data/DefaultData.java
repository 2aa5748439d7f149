package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class DefaultData implements Serializable {

    /**
     * orderNum	订单号
     * transNo	流水号
     * amount	金额
     * totalRewardAmount 总金额
     */

    /**
     * amount	账户余额
     * integral	积分
     */
    private static final long serialVersionUID = 5823735633075579515L;
    public double totalRewardAmount;
    public double income;
    public double waitIncome; //等待收入
    public String orderNum;
    public String transNo;
    /**
     * One shape serves several responses: amount is a float, and its meaning differs per response
     * as the two blocks above list.
     */
    public float amount;
    public int integral; //积分
}
