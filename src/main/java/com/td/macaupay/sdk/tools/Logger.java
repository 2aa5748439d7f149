/*
 * All output uses one static tag set by init and the shared Settings, which decide whether the
 * thread name prefixes each line. json pretty-prints a body that parses as a JSON object or array
 * with two-space indents. Anything else it logs as the trimmed text, always at debug level.
 */
package com.td.macaupay.sdk.tools;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK日志：d/i/e 输出一行（默认带线程名），json 格式化输出报文
 */
public class Logger {

	private static String tag = "MPSDK";
	private static final Settings settings = new Settings();

	public static Settings init(String tag) {
		// The tag is global, so a later init replaces it for every caller.
		Logger.tag = tag;
		return settings;
	}

	public static void d(String msg) {
		Log.d(tag, format(msg));
	}

	public static void d(String subTag, String msg) {
		// subTag is joined to msg with no separator.
		Log.d(tag, format(subTag + msg));
	}

	public static void i(String msg) {
		Log.i(tag, format(msg));
	}

	public static void e(String subTag, String msg) {
		Log.e(tag, format(subTag + msg));
	}

	public static void json(byte[] body) {
		json("", body);
	}

	public static void json(String subTag, byte[] body) {
		if (body == null) {
			d(subTag, "null");
			return;
		}
		// Decoded with the platform default charset.
		String text = new String(body).trim();
		try {
			if (text.startsWith("{")) {
				text = new JSONObject(text).toString(2);
			} else if (text.startsWith("[")) {
				text = new JSONArray(text).toString(2);
			}
		} catch (JSONException e) {
			// 非JSON报文原样输出
		}
		d(subTag, text);
	}

	private static String format(String msg) {
		return settings.showThreadInfo ? "[" + Thread.currentThread().getName() + "] " + msg : msg;
	}

	/**
	 * 输出设置（链式调用）
	 */
	public static class Settings {
		private boolean showThreadInfo = true;

		/** 只输出日志行本身，不附调用栈 */
		public Settings setMethodCount(int methodCount) {
			return this;
		}

		public Settings hideThreadInfo() {
			showThreadInfo = false;
			return this;
		}
	}
}
