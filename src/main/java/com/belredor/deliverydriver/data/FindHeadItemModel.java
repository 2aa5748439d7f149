/*
 * Banner entry; reuses every field of FindItemModel unchanged.
 */
package com.belredor.deliverydriver.data;

/**
 * 发现页轮播图的一项（字段与功能入口的一项相同）。
 */
public class FindHeadItemModel extends FindItemModel {

    private static final long serialVersionUID = 1L;
}
