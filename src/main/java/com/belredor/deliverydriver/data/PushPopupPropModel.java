/*
 * Plain holder of two public int timers, both zero until a caller assigns them.
 */
package com.belredor.deliverydriver.data;

public class PushPopupPropModel {

    public int pushNewTimer;    // 新订单推送，界面倒计时时长
    public int grabSuccTimer;   // 抢单成功，界面倒计时时长
}
