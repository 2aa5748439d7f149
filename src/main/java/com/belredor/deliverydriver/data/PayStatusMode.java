/*
 * Read-only payment outcome: a boolean status, the amount, a coupon type code and amount, and
 * scan, relief, reward and total income amounts.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class PayStatusMode implements Serializable {

    /**
     * couponType : 1
     * amount : 280.8
     * status : true
     * scanAmount : 0
     * couponAmount : 0
     * reliefAmount : 0
     * rewardAmount : 0
     * totalIncome : 218.68
     */

    private int couponType;
    private double amount;
    /**
     * status is a boolean here, true in the sample, unlike the int status codes of the order
     * models.
     */
    private boolean status;
    private double scanAmount;
    private double couponAmount;
    private double reliefAmount;
    private double rewardAmount;
    /**
     * totalIncome is stored, not derived from the other amounts here; the sample gives 218.68
     * against an amount of 280.8.
     */
    private double totalIncome;

    public int getCouponType() {
        return couponType;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isStatus() {
        return status;
    }

    public double getScanAmount() {
        return scanAmount;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public double getReliefAmount() {
        return reliefAmount;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public double getTotalIncome() {
        return totalIncome;
    }
}
