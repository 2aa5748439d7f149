/*
 * Singleton holding one order endpoint; getBalanceGather posts an order number to it and leaves
 * the response to the caller's callback.
 */
package com.belredor.deliverydriver.api;

import com.belredor.deliverydriver.config.Config;
import com.belredor.deliverydriver.http.AjaxCallBack;
import com.belredor.deliverydriver.http.AjaxParams;
import com.belredor.deliverydriver.http.FinalHttp;
import com.belredor.deliverydriver.http.entryhandler.HttpResult;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class OrderApi extends Config {

    private static OrderApi api;

    public final String BALANCE_GATHERING = namesPaceNew + "/v320/order/balanceGathering";

    private OrderApi() {
    }

    public static OrderApi getInstance() {
        // Creates the single instance on the first call; later calls return the same object.
        api = api != null ? api : new OrderApi();
        return api;
    }

    //获取收齐款
    public void getBalanceGather(String orderNum,AjaxCallBack<HttpResult> callBack) {
        AjaxParams params = new AjaxParams();
        // orderNum is the only parameter and is sent as given, without an empty check.
        params.put("orderNum", orderNum);
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        FinalHttp.fp.post(BALANCE_GATHERING, params, callBack, 0);
    }
}
