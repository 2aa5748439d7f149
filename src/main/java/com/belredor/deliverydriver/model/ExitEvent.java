/*
 * Wraps one message string, set once in the constructor without setter.
 */
package com.belredor.deliverydriver.model;

public class ExitEvent {

    private String mMsg;

    public ExitEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
