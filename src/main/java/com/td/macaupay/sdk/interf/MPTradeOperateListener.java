/*
 * The start and finish hooks default to no-ops; subclasses must handle success and failure.
 */
package com.td.macaupay.sdk.interf;

/**
 * 退款、提现等交易操作的结果回调
 */
public abstract class MPTradeOperateListener {

	public void onTradeStart() {}

	public void onTradeFinish() {}

	public abstract void onSuccess(int code, String msg);

	public abstract void onFailed(int code, String msg);

}
