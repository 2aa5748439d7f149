/*
 * Holds the money breakdown of a paid order as private doubles, with a payer code, a paid flag and
 * the owner's name and account. There are getters only and no setters or constructor, so nothing
 * in the class assigns a field. A new instance holds zeros, false and nulls until deserialization
 * or reflection fills it. Nothing here ties totalAmount to the other amounts; each getter returns
 * its stored value unchanged.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class PayedModel implements Serializable {

    /**
     * A fixed version id keeps earlier serialized forms readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private double insurance;//保险费
    private double commission;//用于添加扣除平台费用
    private int payer;
    private boolean isPay;
    private String ownerName;
    private String ownerAccount;
    private double rewardAmount;
    private double baseAmount;//基础费用
    private double nightAmount;//深夜费
    private double totalAmount;//全部金额
    private double waitAmount;
    private double tip;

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
