/*
 * Starts a payment in the Macau Pay SDK from an order the server has already built. next copies
 * each PayModel field into an MPOrder, has MPSdkOrderCreator produce the encoded order body, and
 * passes that body to getMacauPay. getMacauPay starts the trade and reports both failure and
 * finish only as toasts.
 */
package com.belredor.deliverydriver.ui.mine.wallet;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belredor.deliverydriver.data.JsonResult;
import com.belredor.deliverydriver.data.PayModel;
import com.td.macaupay.sdk.bean.MPOrder;
import com.td.macaupay.sdk.bean.MPSdkOrderCreator;
import com.td.macaupay.sdk.interf.MPTradeStatusListener;
import com.td.macaupay.sdk.macaupay.InitMacauPay;

public class BusinessPay {
    /**
     * jr and jr.data must be non-null; each field, including SIGNATURE and SIGNTYPE, is copied
     * from the server response unchanged.
     */
    public static void next(final Context context, JsonResult<PayModel> jr) {
        MPOrder order = new MPOrder();
        order.setPrdOrdNo(jr.data.ORDERID);
        order.setOrdAmt(jr.data.ORDERAMOUNT);
        order.setOrderDate(jr.data.ORDERDATE);
        order.setMerchantId(jr.data.MERCHANTID);
        order.setProdCode(jr.data.PRODCODE);
        order.setRETURL(jr.data.RETURL);
        order.setRETURNURL(jr.data.RETURNURL);
        order.setPRDDESC(jr.data.PRDDESC);
        order.setPRDNAME(jr.data.PRDNAME);
        order.setPrdOrdType(jr.data.PRDORDTYPE);
        order.setSIGNATURE(jr.data.SIGNATURE);
        order.setSIGNTYPE(jr.data.SIGNTYPE);

        MPSdkOrderCreator mpSdkOrderCreator = new MPSdkOrderCreator();
        // 获取Base64编码后的参数
        String body = mpSdkOrderCreator.createOrderJson(order);

        // 解码后的参数json串
        String bodyDecode = new String(Base64.decode(body.getBytes(), Base64.DEFAULT));
        Gson gson = new Gson();
        MPSdkOrderCreator mPSdkOrderCreator2 = gson.fromJson(bodyDecode, MPSdkOrderCreator.class);
        // The still-encoded body, as returned by createOrderJson, is what starts the trade.
        getMacauPay(context, body);
    }

    private static void getMacauPay(final Context context, String bodyNew) {
        // The listener gets failure messages and the finish data, and both are only shown as short
        // toasts using the given context.
        new InitMacauPay(context, bodyNew, new MPTradeStatusListener() {
            @Override
            public void onFailed(int failed, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnionPayFinish(String ReturnData) {
                Toast.makeText(context, ReturnData, Toast.LENGTH_SHORT).show();
            }
        }).startTrade(true);
    }
}
