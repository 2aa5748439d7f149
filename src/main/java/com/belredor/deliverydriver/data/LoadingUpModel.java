/*
 * Read-only loading details for an order: payer and pay-type codes, an uploaded image reference,
 * the order number and an int wait time.
 */
package com.belredor.deliverydriver.data;

import java.io.Serializable;

/**
 * 异步装货图片信息
 */

public class LoadingUpModel implements Serializable {
    /**
     * payer : 1
     * payType : 0
     * loadingUploadImg : null
     * orderNum : DC2017101918353146823
     * waitTime : 0
     */

    private static final long serialVersionUID = 1L;
    private int payer;
    private int payType;
    /**
     * loadingUploadImg is null in the sample, so check it before loading an image.
     */
    private String loadingUploadImg;
    private String orderNum;
    private int waitTime;

    public int getPayer() {
        return payer;
    }

    public int getPayType() {
        return payType;
    }

    public String getLoadingUploadImg() {
        return loadingUploadImg;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getWaitTime() {
        return waitTime;
    }
}
