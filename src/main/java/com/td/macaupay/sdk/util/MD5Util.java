/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the digest as hex; the uppercase variant
 * recases the lowercase result.
 */
package com.td.macaupay.sdk.util;

import java.security.MessageDigest;
import java.util.Locale;

public class MD5Util {

	/**
	 * MD5摘要，32位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return CryptUtils.byte2hex(digest).toLowerCase(Locale.US);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5摘要，32位大写十六进制
	 */
	public static String getMD5Str2(String str) {
		return getMD5Str(str).toUpperCase(Locale.US);
	}
}
