/*
 * Debug logging gated by the static DBG flag, which is off by default and affects every caller at
 * once.
 */
package com.td.macaupay.sdk.tools;

import android.util.Log;

/**
 * 调试日志，仅在 DBG 为 true 时输出
 */
public class PL {

	public static boolean DBG = false;

	public static void d(String tag, String msg) {
		if (DBG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DBG) {
			Log.d(tag, msg, tr);
		}
	}
}
