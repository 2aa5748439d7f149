/*
 * Summary row for an order list: amount, status, start and end addresses as plain strings, times
 * as text, pay codes and flags. Only assignType and isComment have setters, so these two can be
 * changed in place.
 */
package com.belredor.deliverydriver.data;

public class OrderListModel {

    /**
     * amount : 257.54
     * status : 1
     * reserveTime : 2017-09-28 15:46:00
     * orderNum : DC2017092815454387305
     * isWayPoint : false
     * createDate : 2017-09-28 15:46:43
     * type : 2
     * assignType : 0
     * payer : 1
     * payType : 1
     */

    private int result; //0派单，1抢单
    /**
     * isPay and isComment are ints, not booleans, and read 0 when unset.
     */
    private int isPay;
    private double amount;
    private int assignType;
    /**
     * Addresses here are single strings, unlike the SendAddrModel objects in MainModelNew.
     */
    private String startAddress;
    private int status;
    private String reserveTime;
    private int isComment;
    private String orderNum;
    private boolean isWayPoint;
    private String createDate;
    private String endAddress;
    private int type;
    private int payer;
    private int payType;

    /**
     * result holds the int code described on its field; 0 is also the value when unset.
     */
    public int getResult() {
        return result;
    }

    public int getIsPay() {
        return isPay;
    }

    public int getPayType() {
        return payType;
    }

    public int getPayer() {
        return payer;
    }

    public double getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getStatus() {
        return status;
    }

    public boolean isWayPoint() {
        return isWayPoint;
    }

    public int getAssignType() {
        return assignType;
    }

    /**
     * assignType is replaced locally; no other field changes with it.
     */
    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    public int getIsComment() {
        return isComment;
    }

    public void setIsComment(int isComment) {
        this.isComment = isComment;
    }
}
