/*
 * Immutable row value; its fields are fixed by the constructor.
 */
package com.belredor.deliverydriver.model;

/**
 * 首页滚动栏的一条：index 0 是位置，1 是订单状态。
 */
public class Bean {
    /**
     * Selects the row kind: 0 for location, 1 for order status.
     */
    private int index;
    private String title;
    private String time;

    public Bean(int index, String title, String time) {
        this.index = index;
        this.title = title;
        this.time = time;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
