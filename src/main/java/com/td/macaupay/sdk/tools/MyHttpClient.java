/*
 * Sends signed form posts to a configurable backend through one shared AsyncHttpClient. Each post
 * turns its parameters into a key=value query string and appends an MD5 sign over that string plus
 * a key. It then Base64-encodes the result, strips line breaks, URL-encodes it and sends it as the
 * single form field sText. The base URL and the MD5 key are static and settable, so a change
 * affects every later request.
 */
package com.td.macaupay.sdk.tools;

import android.content.Context;

import com.td.macaupay.sdk.tool.httpclient.AsyncHttpClient;
import com.td.macaupay.sdk.tool.httpclient.AsyncHttpResponseHandler;
import com.td.macaupay.sdk.tool.httpclient.RequestParams;
import com.td.macaupay.sdk.util.Base64Util;
import com.td.macaupay.sdk.util.MD5Util;
import com.td.macaupay.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MyHttpClient {

	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	// md5密钥值
	private static String MD5_KEY_VALUE = "0123456789ABCDEF";

	// 服务器地址（设置了系统属性 deliverydriver.backend 时为 <属性值>/RMobPay/）
	private static String serverUrl = System.getProperty("deliverydriver.backend") == null
			? "http://203.0.113.10:8090/RMobPay/" : System.getProperty("deliverydriver.backend") + "/RMobPay/";

	public static String getUrl() {
		return serverUrl;
	}

	public static void setMd5Key(String md5Key) {
		MD5_KEY_VALUE = md5Key;
	}

	/**
	 * The path given to post is appended directly, so the URL should end with a slash, as the
	 * default does.
	 */
	public static void setUrl(String url) {
		serverUrl = url;
	}

	private MyHttpClient() {
		Logger.init("[]")
				.setMethodCount(1)
				.hideThreadInfo();
	}

	/**
	 * A null map sends an empty sText with no sign. When DEBUG is true, the map is printed first.
	 */
	public static void post(Context context, String path,
			HashMap<String, String> postParams,
			AsyncHttpResponseHandler responseHandler) {
		String value = "";
		if (Constant.DEBUG) {
			Utils.printMap("[postParams=]", postParams);
		}
		if (postParams != null) {
			value = toRequest(postParams);
		}
		RequestParams params = new RequestParams();
		params.put("sText", value);
		httpClient.post(context, serverUrl + path, params, responseHandler);

		Logger.i(serverUrl + path + "?sText=" + value);

	}

	public static String temp;

	public static void post(String path,
			AsyncHttpResponseHandler responseHandler) {
		HashMap<String, String> postParams = new HashMap<String, String>();
		// A single empty entry keeps the map non-empty, so the sign is computed over "temp=".
		postParams.put("temp", "");
		String value = toRequest(postParams);
		RequestParams params = new RequestParams();
		params.put("sText", value);
		httpClient.post(serverUrl + path, params, responseHandler);
	}

	public static void post(String path, HashMap<String, String> postParams,
			AsyncHttpResponseHandler responseHandler) {

		String value = toRequest(postParams);
		RequestParams params = new RequestParams();
		params.put("sText", value);
		httpClient.post(serverUrl + path, params, responseHandler);
		System.out.println("url==" + path + "?sText=" + value);
		Logger.i(serverUrl + path + value);

	}

	/**
	 * Cancels the requests tied to this context. The true argument allows running requests to be
	 * interrupted.
	 */
	public static void cancleRequest(Context context) {
		httpClient.cancelRequests(context, true);
	}

	public static void cancleAllRequest() {
		httpClient.cancelAllRequests(true);
	}

	private static String toRequest(HashMap<String,String> params) {
		String url = toUrl(params);
		// For {a=1}, the hash is the MD5 of "a=1" followed by the key, which gives
		// "a=1&sign=<hash>" before Base64 encoding.
		String value = MD5Util.getMD5Str(url + MD5_KEY_VALUE);
		value = new StringBuilder(url).append("&").append("sign").append('=').append(value).toString();
		value = Base64Util.encode(value.getBytes());
		try {
			value = filter(value);
			value = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return value;
	}

	private static String filter(String value) throws UnsupportedEncodingException {
		StringBuffer sbBuffer = new StringBuffer();
		// Drops any CR or LF characters so the encoded value is one unbroken line.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\n' || c == '\r')
				continue;
			sbBuffer.append(value.subSequence(i, i + 1));
		}
		String strNew = new String(sbBuffer.toString().getBytes(), "UTF-8");
		return strNew;
	}

	public static String toUrl(HashMap<String, String> params) {
		// An empty map yields null rather than an empty string.
		if (params.isEmpty())
			return null;
		StringBuilder url = new StringBuilder();
		// The order follows HashMap iteration, not insertion order, and keys and values are
		// appended without escaping.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			url.append('&');
			url.append(entry.getKey());
			url.append('=');
			url.append(entry.getValue());
		}
		// Removes the '&' written before the first pair, so {a=1,b=2} gives "a=1&b=2" or
		// "b=2&a=1".
		String text = url.toString().replaceFirst("&", "");
		return text;
	}
}
