package com.belredor.deliverydriver.http.okhttp.http.bean;

import com.belredor.deliverydriver.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 班车接口的应答（JsonCallback 用 Gson 解析）。两种格式：{status, message, data} 中 status 为 "200" 表示成功；
 * {code, msg, data} 中 code 为 Config.DYCG 表示成功。toString() 给出应答的 JSON，调用方再从中读 data。
 */
public class JsonResponse {

    private String status;
    private String message;
    private String code;
    private String msg;
    private JsonElement data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isOk() {
        return "200".equals(status);
    }

    public boolean isCode() {
        return String.valueOf(Config.DYCG).equals(code);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
