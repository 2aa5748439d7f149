/*
 * A read-only record with an id, driver account, reward month, task day, first upload time,
 * creation time and reward amount. It has no setters or custom constructor, so its fields can only
 * be filled by reflection.
 */
package com.belredor.deliverydriver.model;

public class CarStickerTask {

    private int id;
    private String driverAccount;
    private String rewardMonth;
    private String taskDay;
    private String firstUploadTime;
    private String createTime;
    private double rewardAmount;


    public int getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDriverAccount() {
        return driverAccount;
    }

    public String getFirstUploadTime() {
        return firstUploadTime;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardMonth() {
        return rewardMonth;
    }

    public String getTaskDay() {
        return taskDay;
    }
}
