/*
 * Callback that receives a total amount and the current amount reached.
 */
package com.belredor.deliverydriver.http.entryhandler;

public interface EntityCallBack {
    void callBack(long total, long current);
}
