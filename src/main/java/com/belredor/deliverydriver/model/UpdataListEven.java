/*
 * Carries one order id string, fixed at construction and read by getOrderId.
 */
package com.belredor.deliverydriver.model;

public class UpdataListEven {

    private String mOrderId;

    public UpdataListEven(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
