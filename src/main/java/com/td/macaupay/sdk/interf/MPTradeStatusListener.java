package com.td.macaupay.sdk.interf;

/**
 * 此接口主要返回MacauPay交易的若干状态
 *
 * 包括单独为UnionPay付款,添加了内嵌UnionPay的方法
 */
public abstract class MPTradeStatusListener{


    public void onUnionPayStart(String order){}

    /**
     * 最终状态,可能为success,可能为failed
     */
    public abstract void onUnionPayFinish(String order);

    /**
     * MacauPay远程SDK 交易成功
     *
     * @param i 错误码
     * @param s 错误信息
     */
    @Deprecated
    public void onSuccess(int i ,String s) {}

    public void onFailed(int i ,String s){}

}
