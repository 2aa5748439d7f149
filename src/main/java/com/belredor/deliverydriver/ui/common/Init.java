/*
 * Three setup hooks: build views, attach listeners, load data.
 */
package com.belredor.deliverydriver.ui.common;

/**
 * 用于初始化
 *
 */
public interface Init {
    void initViews();

    void setListener();

    void initData();
}
