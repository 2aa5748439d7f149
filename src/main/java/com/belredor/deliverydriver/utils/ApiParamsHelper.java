/*
 * Adds the shared request parameters (driver user type, origin and the stored authorization)
 * either into an AjaxParams form or onto a URL query string. Every URL variant goes through
 * append, which picks the separator, and getAuth turns a missing login token into an empty string.
 */
package com.belredor.deliverydriver.utils;

import com.belredor.deliverydriver.DeliverydriverApplication;
import com.belredor.deliverydriver.http.AjaxParams;

/**
 * 接口和 H5 地址上的公共参数：用户类型 userType=D（司机）、登录凭证 authorization、来源 origin=hd。
 */
public class ApiParamsHelper {

    private static final String USER_TYPE = "D";
    private static final String ORIGIN = "hd";

    public static void addUserType(AjaxParams params) {
        params.put("userType", USER_TYPE);
    }

    public static String addUserType(String url) {
        return append(url, "userType=" + USER_TYPE);
    }

    /**
     * 注册时邀请人的用户类型。
     */
    public static void addInviterUserType(AjaxParams params) {
        params.put("inviterUserType", USER_TYPE);
    }

    public static String addAuth(String url) {
        return append(url, "authorization=" + getAuth());
    }

    public static String addOrign(String url) {
        return append(url, "origin=" + ORIGIN);
    }

    public static String getAccount(SPHelper sp) {
        return sp.getStringData("account", "");
    }

    /**
     * 登录时保存的 authorization，没有时为 ""。
     */
    public static String getAuth() {
        String auth = DeliverydriverApplication.getAuth();
        return auth == null ? "" : auth;
    }

    /**
     * 在 url 后追加 key=value：已有查询串用 &，没有用 ?，url 以 ? 或 & 结尾时直接接上。
     */
    private static String append(String url, String pair) {
        // A URL that already ends in a separator takes the pair directly, e.g. "a?" becomes
        // "a?userType=D"; otherwise "a" gives "a?userType=D" and "a?x=1" gives "a?x=1&userType=D".
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + pair;
        }
        return url + (url.contains("?") ? "&" : "?") + pair;
    }
}
