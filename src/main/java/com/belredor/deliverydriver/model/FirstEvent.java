/*
 * Wraps one message string, fixed at construction and read by getMsg.
 */
package com.belredor.deliverydriver.model;

public class FirstEvent {

    private String mMsg;

    public FirstEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
