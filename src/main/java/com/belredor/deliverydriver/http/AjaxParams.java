/*
 * Collects request parameters in two insertion-ordered maps, one for text and one for file parts.
 * FinalHttp reads both maps directly to build the query string or request body.
 */
package com.belredor.deliverydriver.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：普通值按 String.valueOf 存为文本（null 不发送），文件部分以流和文件名存放，
 * 有文件时 FinalHttp.post 以 multipart 表单发出。
 */
public class AjaxParams {

    /**
     * LinkedHashMap keeps parameters in put order; putting an existing key replaces its value but
     * keeps its first position.
     */
    final Map<String, String> urlParams = new LinkedHashMap<>();
    final Map<String, FilePart> fileParams = new LinkedHashMap<>();

    /**
     * A null key or value is silently skipped. For example, put("page", 2) stores "2".
     */
    public void put(String key, Object value) {
        if (key != null && value != null) {
            urlParams.put(key, String.valueOf(value));
        }
    }

    /**
     * A null stream drops the part. A null fileName is stored as is.
     */
    public void put(String key, InputStream stream, String fileName) {
        if (key != null && stream != null) {
            fileParams.put(key, new FilePart(stream, fileName));
        }
    }

    /**
     * 用于日志：key=value&key=value，文件部分只写文件名。
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            // An "&" goes in only after the first pair. For example, a=1 and b=2 give "a=1&b=2".
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue().fileName);
        }
        return sb.toString();
    }

    static class FilePart {
        final InputStream stream;
        final String fileName;

        FilePart(InputStream stream, String fileName) {
            this.stream = stream;
            this.fileName = fileName;
        }
    }
}
