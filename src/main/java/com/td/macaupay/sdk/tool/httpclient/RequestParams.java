/*
 * Collects form fields in insertion order and turns them into an OkHttp form body when the client
 * sends a request.
 */
package com.td.macaupay.sdk.tool.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

/**
 * 请求参数，以表单（application/x-www-form-urlencoded, UTF-8）提交
 */
public class RequestParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null keys or values are dropped without notice; a repeated key keeps its first position
		// but takes the new value.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	FormBody toFormBody() {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}
		return builder.build();
	}
}
