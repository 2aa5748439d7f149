/*
 * Declares one completion callback that receives an integer id.
 */
package com.belredor.deliverydriver.ui.order.AMapNav.tts;

/**
 * 转变的回调接口
 */

public interface ICallBack {
    public abstract void onCompleted(int id);
}
