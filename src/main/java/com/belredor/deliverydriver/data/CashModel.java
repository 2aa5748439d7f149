/*
 * Read-only breakdown of a cash payment: amounts as doubles, a payer code, a paid flag and the
 * owner's name and account. With no constructor or setters, each field keeps its Java default (0,
 * false, null) unless filled from outside, such as by reflective deserialization.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/**
 * 现金支付信息
 */
public class CashModel implements Serializable {

    /**
     * payer : 2
     * baseAmount : 147.9
     * waitAmount : 0
     * insurance : 0
     * nightAmount : 0
     * rewardAmount : 0
     * totalAmount : 147.9
     * tip : 1
     * isPay : false
     */

    private static final long serialVersionUID = 1L;
    private int payer; //支付者 1：发货人 2：收货人
    /**
     * Money is held as double, so adding these fields can show binary rounding error; round before
     * display.
     */
    private double baseAmount;
    private double waitAmount;
    private double commission;
    private double insurance;
    private double nightAmount;
    private double rewardAmount;
    /**
     * totalAmount is stored, not summed here: the sample has base 147.9 and tip 1 yet a total of
     * 147.9.
     */
    private double totalAmount;
    private double tip;
    private boolean isPay;
    private String ownerAccount;
    private String ownerName;

    public double getInsurance() {
        return insurance;
    }

    public double getCommission() {
        return commission;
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
    public double getRewardAmount() {
        return rewardAmount;
    }
    public double getBaseAmount() {
        return baseAmount;
    }
    public double getNightAmount() {
        return nightAmount;
    }
    public double getTotalAmount() {
        return totalAmount;
    }
    public double getWaitAmount() {
        return waitAmount;
    }
    public double getTip() {
        return tip;
    }
}
