/*
 * Carries one integer index, set at construction and read through getIndex.
 */
package com.belredor.deliverydriver.model;

public class RefreshHomePageEvent {

    public RefreshHomePageEvent(int index) {
        this.index = index;
    }

    public  int getIndex() {
        return index;
    }

    private int index;

}
