/*
 * Wraps one message string, set once in the constructor without setter.
 */
package com.belredor.deliverydriver.model;

public class OrderDoingEvent {

    private String mMsg;

    public OrderDoingEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
