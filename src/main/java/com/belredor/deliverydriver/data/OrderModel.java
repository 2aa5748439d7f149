/*
 * Order record with public fields in which every value other than the addresses is a String,
 * numbers and flags included, such as amount and isPay both "0" in the sample. Parse before
 * arithmetic and compare flags with equals. Start and end points are SendAddrModel objects and
 * wayPoints a list, empty in the sample.
 */
package com.belredor.deliverydriver.data;

import java.util.List;

public class OrderModel {

    /**
     * amount : 0
     * carType : null
     * createDate : 1496818829000
     * isDriverOk : 0
     * payType : 1
     * orderNum : DC2017060715000863707
     * isSenderOk : 0
     * reserveTime : 2017-06-08 15:00:00
     * serviceBasic :
     * isRenturn : 0
     * status : 0
     * type : 1
     * id : 5
     * wayPoints : []
     * isCancel : 0
     * isPay : 0
     * driverAmount : 0
     */

    public String amount;
    public SendAddrModel endaddress;
    public String carType;
    public String createDate;
    public String isDriverOk;
    public String payType;
    public String orderNum;
    public String isSenderOk;
    public String reserveTime;
    public String serviceBasic;
    public SendAddrModel startaddress;
    public String isRenturn;
    public String status;
    public String type;
    public String id;
    public String isCancel;
    public String isPay;
    public String driverAmount;
    public List<SendAddrModel> wayPoints;
}
