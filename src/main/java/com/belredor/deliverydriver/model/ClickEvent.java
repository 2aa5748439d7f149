/*
 * Carries one integer index, fixed at construction with no setter.
 */
package com.belredor.deliverydriver.model;

public class ClickEvent {
    public ClickEvent(int index) {
        this.index = index;
    }

    public  int getIndex() {
        return index;
    }

    private int index;
}
