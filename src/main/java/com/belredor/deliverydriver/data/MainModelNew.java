/*
 * Full order record combining pricing, route, goods, car, sender and status data. Most fields are
 * only read through getters, but some have setters, among them total, truckage and park amounts,
 * distance and its text, status, assign type and flag, and the calculated and comment flags, so a
 * loaded order can be edited in place. Route points are SendAddrModel objects: startAddress,
 * endAddress and the wayPoints list. Fields not filled keep Java defaults of 0, false or null.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;
import java.util.List;

public class MainModelNew implements Serializable {

    /**
     * desc :
     * destinationAddressId : 4
     * isCalculated : false
     * useDate :
     * userId : 8
     * thirdpartyReward : 0.0
     * discount : 1
     * totalAmount : 1166.0
     * carName : 金杯封闭车
     * status : 1
     * distance : 10.37
     * isFavourite : true
     * isWayPoint: true,
     * truckageAmount : 65.0
     * insurance : 0.0
     * isDestinationChanged : false
     * otherServiceBackmoney : 0
     * assignType : 0
     * waitFee : 220.0
     * commissionDesc: "平台最终会根据完成情况调整佣金比例，最低维持3%",
     * isComment: true,
     * category :
     * type : 1
     * tollAmount : 600.0
     * carLength : 2.7
     * otherServices : null
     * orderId : 34
     * sourceAddressId : 3
     * tip : 0.0
     * serviceBasic :
     * createDate :
     * parkAmount : 281.0
     * isReturn:true
     * driverAmount : 250
     * payTypeName:"到付",
     * payType:1 //0:未选择，1：到付，2：微信支付，3：余额支付，4：组合支付
     * amount : 1100.0
     * reserveTime:  //立即执行，则返回
     * "updateTime": "2017-12-18 14:44:36.0",
     * completeUploadImg  到达终点图片
     * payer:  //1：收货人支付，2：发货人支付
     * coupon:  // 优惠券金额
     * kilos : 3.6
     * isGrab : false
     * orderNum : SZXC2017121800263667365
     * baseAmount : 200.0
     * commission : 28.246
     */

    private static final long serialVersionUID = 1L;
    private String desc;
    private boolean isCalculated;
    private String useDate;
    private int userId;
    private double thirdpartyReward;
    /**
     * totalAmount and amount are distinct stored values, not aliases: the sample has total 1166.0
     * against amount 1100.0.
     */
    private double totalAmount;
    private String carName;
    private int status;
    private double distance;
    private boolean isFavourite;
    private boolean isWayPoint;
    private double truckageAmount;
    private double insurance;
    private boolean isDestinationChanged;
    private int otherServiceBackmoney;
    private int assignType;
    private double waitFee;
    private String commissionDesc;
    private String distanceDesc;
    private boolean isComment;
    private String category;
    private int type;
    private double tollAmount;
    /**
     * carLength is a String even though the sample value is 2.7, so parse it before any
     * arithmetic.
     */
    private String carLength;
    private String otherServices;
    private int orderId;
    private double tip;
    private String serviceBasic;
    private String createDate;
    private double parkAmount;
    private boolean isReturn;
    private double driverAmount;
    private double amount;
    private int payType;
    private String reserveTime;
    private String completeUploadImg;
    private int payer;
    private double kilos;
    private boolean isGrab;
    private String orderNum;
    private double baseAmount;
    /**
     * commission has three decimals in the sample (28.246), finer than cents, so round it before
     * display.
     */
    private double commission;
    private double coupon;
    private double ownerInsurance;
    private String senderAccount;
    private String senderName;
    private boolean popupFlag;
    /**
     * Goods volume, weight and name are all text, so numeric checks need parsing first.
     */
    private String goodsVolume;
    private String goodsWeight;
    private String goodsName;
    /**
     * confirmAssignFlag is an int, not a boolean, and reads 0 when unset.
     */
    private int confirmAssignFlag;
    private String topDesc;
    private boolean isAssign;
    private SendAddrModel startAddress;
    private SendAddrModel endAddress;
    /**
     * isWayPoint is stored apart from wayPoints and is not derived from it, so check the list
     * itself, which is null until set, before iterating.
     */
    private List<SendAddrModel> wayPoints;
    private String payTypeName;

    public double getTollAmount() {
        return tollAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * setTotalAmount only replaces the field; it does not touch amount or any fee part.
     */
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTruckageAmount() {
        return truckageAmount;
    }

    /**
     * setTruckageAmount and setParkAmount replace one fee without recomputing totalAmount, so a
     * caller changing a fee must set the total as well.
     */
    public void setTruckageAmount(double truckageAmount) {
        this.truckageAmount = truckageAmount;
    }

    public double getParkAmount() {
        return parkAmount;
    }

    public void setParkAmount(double parkAmount) {
        this.parkAmount = parkAmount;
    }

    public double getCommission() {
        return commission;
    }

    public double getInsurance() {
        return insurance;
    }

    public String getCommissionDesc() {
        return commissionDesc;
    }

    public double getWaitFee() {
        return waitFee;
    }

    public String getDistanceDesc() {
        return distanceDesc;
    }

    /**
     * distanceDesc is separate from distance; setting one leaves the other unchanged.
     */
    public void setDistanceDesc(String distanceDesc) {
        this.distanceDesc = distanceDesc;
    }

    public boolean isCalculated() {
        return isCalculated;
    }

    /**
     * isCalculated is only a flag; setting it runs no calculation.
     */
    public void setCalculated(boolean calculated) {
        isCalculated = calculated;
    }

    public boolean isDestinationChanged() {
        return isDestinationChanged;
    }

    /**
     * payer is a bare int code; no constants for it are defined in this class.
     */
    public int getPayer() {
        return payer;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isPopupFlag() {
        return popupFlag;
    }

    public boolean isReturn() {
        return isReturn;
    }

    public double getDriverAmount() {
        return driverAmount;
    }

    /**
     * payTypeName is separate stored text and is not derived from payType.
     */
    public String getPayTypeName() {
        return payTypeName;
    }

    public boolean isWayPoint() {
        return isWayPoint;
    }

    /**
     * reserveTime and the other date fields are kept as text, not parsed.
     */
    public String getReserveTime() {
        return reserveTime;
    }

    public double getThirdpartyReward() {
        return thirdpartyReward;
    }

    public boolean isComment() {
        return isComment;
    }

    public String getCompleteUploadImg() {
        return completeUploadImg;
    }

    /**
     * setComment only changes the local isComment flag.
     */
    public void setComment(boolean comment) {
        isComment = comment;
    }

    public String getSenderName() {
        return senderName;
    }

    public double getCoupon() {
        return coupon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * otherServices is null in the sample, and this setter stores whatever it is given, so check
     * the value before use.
     */
    public void setOtherServices(String otherServices) {
        this.otherServices = otherServices;
    }

    public int getPayType() {
        return payType;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    /**
     * setStatus changes this object only; nothing here notifies other holders of the order.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * distance is a double (10.37 in the sample) kept apart from kilos (3.6), which has no setter.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getUserId() {
        return userId;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarLength() {
        return carLength;
    }

    public String getServiceBasic() {
        return serviceBasic;
    }

    public String getDesc() {
        return desc;
    }

    public double getAmount() {
        return amount;
    }

    public double getTip() {
        return tip;
    }

    public double getKilos() {
        return kilos;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public int getOtherServiceBackmoney() {
        return otherServiceBackmoney;
    }

    public String getOtherServices() {
        return otherServices;
    }

    public String getCategory() {
        return category;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUseDate() {
        return useDate;
    }

    public boolean isGrab() {
        return isGrab;
    }

    public boolean isAssign() {
        return isAssign;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public int getStatus() {
        return status;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsWeight() {
        return goodsWeight;
    }

    public String getGoodsVolume() {
        return goodsVolume;
    }

    public String getSenderAccount() {
        return senderAccount;
    }

    public double getOwnerInsurance() {
        return ownerInsurance;
    }

    public SendAddrModel getStartAddress() {
        return startAddress;
    }

    public SendAddrModel getEndAddress() {
        return endAddress;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this order's way
     * points.
     */
    public List<SendAddrModel> getWayPoints() {
        return wayPoints;
    }

    public int getConfirmAssignFlag() {
        return confirmAssignFlag;
    }

    public void setConfirmAssignFlag(int confirmAssignFlag) {
        this.confirmAssignFlag = confirmAssignFlag;
    }

    public int getAssignType() {
        return assignType;
    }

    /**
     * assignType is an int code that reads 0 when unset, as in the sample.
     */
    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    public String getTopDesc() {
        return topDesc;
    }

    public void setTopDesc(String topDesc) {
        this.topDesc = topDesc;
    }
}
