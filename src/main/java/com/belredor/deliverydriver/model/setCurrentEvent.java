/*
 * Carries one integer current value, set at construction and read by getCurrent.
 */
package com.belredor.deliverydriver.model;

public class setCurrentEvent {


    public setCurrentEvent(int current) {
        this.current = current;
    }

    public  int getCurrent() {
        return current;
    }

    private int current;

}
