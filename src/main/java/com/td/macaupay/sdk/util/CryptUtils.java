/*
 * Decrypts DES (ECB, PKCS5 padding) data given as hex: decrypt turns key and ciphertext into
 * bytes, runs des, and reads the plaintext as UTF-8; the hex helpers serve the other utilities
 * too.
 */
package com.td.macaupay.sdk.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES解密：密钥与密文均为十六进制字符串（如 "0123456789ABCDEF" 即8字节DES密钥）
 */
public class CryptUtils {

	public static String decrypt(String data, String key) throws Exception {
		return new String(des(Cipher.DECRYPT_MODE, hex2byte(key), hex2byte(data)), "UTF-8");
	}

	static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}

	static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.US, "%02X", x & 0xff));
		}
		return sb.toString();
	}

	static byte[] hex2byte(String hex) {
		// Odd-length input loses its last digit, since length / 2 rounds down; each two digits
		// give one byte.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
