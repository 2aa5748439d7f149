/*
 * An immutable carrier for an order id and an integer key. When built with the five-argument
 * constructor, it also holds an apply id, content and route line.
 */
package com.belredor.deliverydriver.model;

public class PushMessage {

    private String orderId;
    private int keyId;

    public PushMessage(String orderId, int keyId, String applyId, String content, String routeLine) {
        this.orderId = orderId;
        this.keyId = keyId;
        this.applyId = applyId;
        this.content = content;
        this.routeLine = routeLine;
    }

    private String applyId;
    private String content;
    private String routeLine;

    public String getOrderId() {
        return orderId;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getApplyId() {
        return applyId;
    }

    public String getContent() {
        return content;
    }

    public String getRouteLine() {
        return routeLine;
    }



    /**
     * Leaves applyId, content and routeLine null, so their getters return null for objects made
     * here.
     */
    public PushMessage(String orderId, int keyId) {
        this.orderId = orderId;
        this.keyId = keyId;
    }
}
