/*
 * Event object whose only content is the index of the tab to show.
 */
package com.belredor.deliverydriver.model;

/**
 * 切换首页底部标签，index 为目标标签。
 */
public class TabChangeEvent {
    private int index;

    public TabChangeEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
