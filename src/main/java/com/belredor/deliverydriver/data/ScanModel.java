/*
 * Serializable record of an order's payment figures, held in private fields and exposed through
 * getters only. Nothing in the class assigns a field, so an instance keeps zeros, false and nulls
 * unless deserialization or reflection fills it. It keeps both waitFee and waitAmount as separate
 * doubles. Neither they nor totalAmount are computed from one another here.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class ScanModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private double commission;//平台费用字段
	private double payAmount;//付款的钱
	/**
	 * Payer code kept as a raw int. This class does not check its range.
	 */
	private int payer;
	private boolean isPay;
	private String ownerName;
	private String ownerAccount;
    private double baseAmount;//基础费用
    private double totalAmount;//全部金额（剩余那两个总额）
    private double insurance;//保险费
    private double waitFee;//等货费
    private double rewardAmount;//奖励费用
    private double waitAmount;//等货费计费
    private double tip;
    
	public double getCommission() {
		return commission;
	}
	public double getInsurance() {
		return insurance;
	}
	public double getWaitFee() {
		return waitFee;
	}
	public double getTip() {
		return tip;
	}
	public double getPayAmount() {
		return payAmount;
	}
	public double getBaseAmount() {
		return baseAmount;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public double getRewardAmount() {
		return rewardAmount;
	}
	public double getWaitAmount() {
		return waitAmount;
	}
	public int getPayer() {
		return payer;
	}
	public boolean isPay() {
		return isPay;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public String getOwnerAccount() {
		return ownerAccount;
	}
	
}
