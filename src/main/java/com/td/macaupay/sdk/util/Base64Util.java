/*
 * Encodes bytes to Base64 text through Android's codec with its default flags.
 */
package com.td.macaupay.sdk.util;

import android.util.Base64;

public class Base64Util {

	/**
	 * Base64编码（每76个字符换行，调用方会去掉换行）
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
