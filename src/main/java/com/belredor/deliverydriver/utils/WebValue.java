/*
 * Gets one field from scanned text by first trying to parse it as a JSON object and then falling
 * back to an ampersand-separated key=value list. Every miss returns "", never null.
 */
package com.belredor.deliverydriver.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从扫码得到的内容里取字段：内容是 JSON 对象时按键取，否则按 "a=1&b=2"（可带 url 前缀）取。
 */
public class WebValue {

    /**
     * 没有这个字段时返回 ""。
     */
    public static String getValueByName(String content, String name) {
        if (content == null) return "";
        try {
            // optString also turns a number or boolean under that key into text. Content such as a
            // JSON array throws here and falls through to the query parsing.
            return new JSONObject(content).optString(name, "");
        } catch (JSONException e) {
            // 不是 JSON，按查询串处理
        }
        // Without '?', indexOf gives -1 and +1 gives 0, so the whole text is parsed. For example,
        // "x?a=1&b=2" with name "b" gives query "a=1&b=2" and then "2".
        String query = content.substring(content.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or with an empty key. The first matching key wins,
            // and its value is returned without URL decoding.
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }
}
