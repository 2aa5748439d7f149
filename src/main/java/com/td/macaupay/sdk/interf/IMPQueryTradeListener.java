/*
 * Callback pair for a trade query: success delivers the returned fields as a map, failure a code
 * and a message.
 */
package com.td.macaupay.sdk.interf;

import java.util.HashMap;

/**
 * 订单/提现查询结果回调
 */
public interface IMPQueryTradeListener {

	/**
	 * @param data 查询到的订单字段，如 ORDSTATUS、ORDAMT、ORDERDATE
	 */
	void onQuerySuccess(int code, String msg, HashMap<String, String> data);

	void onQueryFailed(int code, String msg);
}
