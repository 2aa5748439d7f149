/*
 * Parses a server reply into a status code, a status message and the raw JSONObject. success is
 * true only when rspCod equals "000000". A missing rspCod reads as an empty string through
 * optString, and malformed JSON leaves the defaults, so both give success false.
 */
package com.td.macaupay.sdk.bean;

import com.td.macaupay.sdk.tools.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求会话
 *
 */
public class Response {

    public static final String RSPCOD = "rspCod";
    public static final String RSPMSG = "rspMsg";
    public static final String STATUS_OK = "000000";
    public static final String LOGIN_EXPIRE = "099999";// Session过期
    private String status_code = "";
    private String status_msg = "";
    private boolean success = false;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    /**
     * Stays null after a failed or skipped parse; getJsonObj then returns a fresh empty object, so
     * callers can read it without a null check.
     */
    private JSONObject jsonObj;

    /**
     * 解析字符串，为空时返回null
     */
    public static Response parseEntity(String str) {
        // Returns null for null or empty input, unlike the byte-array version, which returns a
        // failed Response instead.
        Response response = new Response();
        if (str != null && !str.equals("")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(str);
                response.setStatus_code(jsonObject.optString(RSPCOD));
                response.setStatus_msg(jsonObject.optString(RSPMSG));
                response.setJsonObj(jsonObject);

                if (response.getStatus_code().equals(STATUS_OK)) {
                    response.success = true;
                } else {
                    response.success = false;
                }

            } catch (JSONException e) {
                // On malformed JSON the trace is printed, and the Response returned keeps
                // status_code "", success false and no JSON object.
                e.printStackTrace();
            }
            return response;
        } else {
            return null;
        }
    }

    /**
     * 解析字节数组，为空时返回失败的结果
     */
    public static Response parseEntity(byte[] b) {
        // Logging happens before the empty check, so it also receives null or empty input.
        Logger.json(b);
        Response response = new Response();
        if (null != b && b.length != 0) {
            JSONObject jsonObject = null;
            try {
                // The bytes are decoded with the platform default charset.
                jsonObject = new JSONObject(new String(b));
                response.setStatus_code(jsonObject.optString(RSPCOD));
                response.setStatus_msg(jsonObject.optString(RSPMSG));
                response.setJsonObj(jsonObject);
                if (response.getStatus_code().equals(STATUS_OK)) {
                    response.success = true;
                } else {
                    response.success = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        } else {
            response.success = false;
            response.status_msg = "系統錯誤-1";
            return response;
        }
    }

    public JSONObject getJsonObj() {
        return jsonObj == null ? new JSONObject() : jsonObj;
    }

    public void setJsonObj(JSONObject jsonObj) {
        this.jsonObj = jsonObj;
    }

}
