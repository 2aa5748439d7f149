/*
 * Read-only breakdown of a driver's income for one order: base and extra fees, commission, reward,
 * tip, insurance, income and reward per payment channel, plus payer, pay type, status and order
 * number. There are only getters, so values come from outside the class and a missing one reads as
 * 0, false or null.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

public class DriverIncomeModel implements Serializable {

    /**
     * baseAmount : 147.9
     * waitFee : 0
     * tollAmount : 0
     * parkAmount : 0
     * truckageAmount : 0
     * insurance : 0
     * nightAmount : 0
     * overDistanceAmount : 0
     * rewardAmount : 1
     * commission : 29.581
     * startPrice : 6
     * tip : 1
     * ownerWxPayAmount : 0
     * payer : 2
     * payType : 3
     * orderNum : DC2017122110580241461
     * isPay : false
     * wxPayIncome : 0
     * balancePayIncome : 0
     * cashPayIncome : 0
     * wxPayReward : 0
     * balancePayReward : 0
     * cashPayReward : 0
     */

    private static final long serialVersionUID = 1L;
    /**
     * Money fields are doubles, so sums of them can carry rounding error; round before showing or
     * comparing.
     */
    private double baseAmount;
    private double waitFee;
    private double tollAmount;
    private double parkAmount;
    private double truckageAmount;
    /**
     * insurance and ownerInsurance are separate fields with separate getters and are not derived
     * from each other.
     */
    private double insurance;
    private double nightAmount;
    private double overDistanceAmount;
    private double rewardAmount;
    /**
     * commission has three decimals in the sample (29.581), finer than cents, so format it before
     * display.
     */
    private double commission;
    private double startPrice;
    private double tip;
    private double ownerWxPayAmount;
    /**
     * payer, payType and status are bare int codes with no constants here; the sample has payer 2
     * and payType 3.
     */
    private int payer;
    private int payType;
    private String orderNum;
    private String ownerAccount;
    private String ownerName;
    private boolean isPay;
    /**
     * Income and reward are split into wx, balance and cash variants; in the sample all six are 0
     * while rewardAmount is 1, so the variants need not add up to the totals.
     */
    private double wxPayIncome;
    private double balancePayIncome; //余额支付实际收入
    private double cashPayIncome;
    private double wxPayReward;
    private double balancePayReward;
    private double cashPayReward;
    private int status;
    private double ownerInsurance; // 发货人保险

    public double getBalancePayIncome() {
        return balancePayIncome;
    }

    public double getBalancePayReward() {
        return balancePayReward;
    }

    public boolean isPay() {
        return isPay;
    }

    public double getInsurance() {
        return insurance;
    }

    public double getNightAmount() {
        return nightAmount;
    }

    public double getWaitFee() {
        return waitFee;
    }

    public double getTollAmount() {
        return tollAmount;
    }

    public double getStartPrice() {
        return startPrice;
    }

    public double getTip() {
        return tip;
    }

    public double getParkAmount() {
        return parkAmount;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public double getTruckageAmount() {
        return truckageAmount;
    }

    public double getCommission() {
        return commission;
    }

    public double getOverDistanceAmount() {
        return overDistanceAmount;
    }

    public double getOwnerWxPayAmount() {
        return ownerWxPayAmount;
    }

    public int getPayer() {
        return payer;
    }

    public int getPayType() {
        return payType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getOwnerAccount() {
        return ownerAccount;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public double getWxPayIncome() {
        return wxPayIncome;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public double getWxPayReward() {
        return wxPayReward;
    }

    public double getCashPayIncome() {
        return cashPayIncome;
    }

    public double getCashPayReward() {
        return cashPayReward;
    }

    public int getStatus() {
        return status;
    }

    public double getOwnerInsurance() {
        return ownerInsurance;
    }
}
