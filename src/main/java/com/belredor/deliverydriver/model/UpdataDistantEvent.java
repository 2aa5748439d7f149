/*
 * Carries one distant value as a string, set once in the constructor.
 */
package com.belredor.deliverydriver.model;

public class UpdataDistantEvent {

    private String distant;

    public UpdataDistantEvent(String distant) {
        this.distant = distant;
    }

    public String getDistant() {
        return distant;
    }
}
