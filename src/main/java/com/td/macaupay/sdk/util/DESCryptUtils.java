/*
 * Encrypts a UTF-8 string with DES through CryptUtils and returns uppercase hex; any failure
 * becomes an IllegalArgumentException.
 */
package com.td.macaupay.sdk.util;

import javax.crypto.Cipher;

/**
 * DES加密：密钥取字符串的前8个字节（如8位随机数），结果为十六进制字符串
 */
public class DESCryptUtils {

	public static String encrypt(String data, String key) {
		try {
			return CryptUtils.byte2hex(CryptUtils.des(Cipher.ENCRYPT_MODE, key.getBytes("UTF-8"), data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalArgumentException("DES加密失败", e);
		}
	}
}
