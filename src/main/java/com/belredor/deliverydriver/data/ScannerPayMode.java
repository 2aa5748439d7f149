/*
 * Holds the order amounts shown in a grab-order popup, all as doubles except the int couponType.
 * No serialVersionUID is declared, so Java derives one from the class's members. Adding or
 * changing a member changes that id and makes forms serialized earlier fail to deserialize.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/*抢单弹窗展示bean*/
public class ScannerPayMode implements Serializable{
/**
 * reduceAmount and scanAmount have getters but no setters, unlike the six fields below. They are
 * only filled through deserialization or reflection and stay 0.0 otherwise.
 */
private double reduceAmount;//减免优惠金额
private double scanAmount;//代收金额
private double amount;//订单金额
private double reliefAmount;//已收货款
private double rewardAmount;//已派补助
private double couponAmount;//优惠券金额
private double totalIncome;//已收运费
/**
 * Stored as any int. No coupon type values are checked in this class.
 */
private int couponType;//优惠券类型

public double getReduceAmount() {
	return reduceAmount;
}
public double getScanAmount() {
	return scanAmount;
}
public double getAmount() {
	return amount;
}
public void setAmount(double amount) {
	this.amount = amount;
}

public double getReliefAmount() {
	return reliefAmount;
}

public void setReliefAmount(double reliefAmount) {
	this.reliefAmount = reliefAmount;
}

public double getRewardAmount() {
	return rewardAmount;
}

public void setRewardAmount(double rewardAmount) {
	this.rewardAmount = rewardAmount;
}

public double getCouponAmount() {
	return couponAmount;
}

public void setCouponAmount(double couponAmount) {
	this.couponAmount = couponAmount;
}

public double getTotalIncome() {
	return totalIncome;
}

public void setTotalIncome(double totalIncome) {
	this.totalIncome = totalIncome;
}

public int getCouponType() {
	return couponType;
}

public void setCouponType(int couponType) {
	this.couponType = couponType;
}




}
