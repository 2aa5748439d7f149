/*
 * Receives JsonCallback results: a parsed JsonResponse on success, or a status and message on
 * failure.
 */
package com.belredor.deliverydriver.http.okhttp.http.requestCallback;

import com.belredor.deliverydriver.http.okhttp.http.bean.JsonResponse;

public interface ReqCallBack<T> {
    /**
     * 成功回调
     */
    void onReqSuccess(JsonResponse t);

    /**
     * 失败回调
     */
    void onReqFailed(String status, String msg);

}
