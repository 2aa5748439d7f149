package com.belredor.deliverydriver.http;

/**
 * FinalHttp 的回调，在主线程执行。onSuccess 收到结果；onFailure 收到请求时传入的 which 和异常。
 */
public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(int which, Throwable t) {
    }
}
