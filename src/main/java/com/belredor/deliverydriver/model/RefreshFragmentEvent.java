/*
 * Event object carrying the sender's list tag; it has no getter.
 */
package com.belredor.deliverydriver.model;

/**
 * 通知订单列表刷新，tag 是发出方给的列表类型。
 */
public class RefreshFragmentEvent {
    private String tag;

    public RefreshFragmentEvent(String tag) {
        this.tag = tag;
    }
}
