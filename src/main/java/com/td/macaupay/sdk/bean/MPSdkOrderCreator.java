/*
 * Turns an MPOrder into one Base64 string: the order becomes JSON in data, its MD5 text goes in
 * sign, and this object is then serialized and encoded. Each call overwrites both public fields.
 */
package com.td.macaupay.sdk.bean;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.td.macaupay.sdk.util.MD5Util;

/**
 * SDK订单创建
 *
 */
public class MPSdkOrderCreator {

    public String data;
    public String sign;

    public MPSdkOrderCreator() {
        super();
    }

    public String createOrderJson(MPOrder order) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        data = gson.toJson(order);
        sign = MD5Util.getMD5Str(data);
        String ret_str = gson.toJson(this);
        String ret_str_base64 = Base64.encodeToString(ret_str.getBytes(), Base64.DEFAULT);
        return ret_str_base64;
    }

}
