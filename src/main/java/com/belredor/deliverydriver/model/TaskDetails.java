/*
 * A read-only record of one uploaded check. It holds the uploader account, upload time and type,
 * and three image references (left, right and back), each with its own integer check flag. It also
 * holds an overall check flag, a checker, a check time and descriptions. It has no setters or
 * custom constructor, so only reflection can fill its fields.
 */
package com.belredor.deliverydriver.model;

public class TaskDetails {

    private int id;
    private String driverAccount;
    private String taskTime;
    private String rightImg;
    /**
     * The per-image flags are plain ints, and nothing in this class limits their range.
     */
    private int rightCheckFlag;
    private String backImg;
    private int backCheckFlag;
    private String checkDesc;
    private String uploadTime;
    private String leftImg;
    private int leftCheckFlag;
    private String checkTime;
    private String checkUser;
    private int uploadType;
    /**
     * The overall flag is stored apart from the three per-image flags, and no code here derives
     * one from the others.
     */
    private int checkFlag;
    private String taskDate;
    private String otherDesc;

    public int getId() {
        return id;
    }

    public String getDriverAccount() {
        return driverAccount;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public int getUploadType() {
        return uploadType;
    }

    public String getTaskTime() {
        return taskTime;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public int getLeftCheckFlag() {
        return leftCheckFlag;
    }

    public String getRightImg() {
        return rightImg;
    }

    public int getRightCheckFlag() {
        return rightCheckFlag;
    }

    public String getBackImg() {
        return backImg;
    }

    public int getBackCheckFlag() {
        return backCheckFlag;
    }

    public String getCheckDesc() {
        return checkDesc;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCheckUser() {
        return checkUser;
    }

    public int getCheckFlag() {
        return checkFlag;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public String getOtherDesc() {
        return otherDesc;
    }
}
