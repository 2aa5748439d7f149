/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.belredor.deliverydriver.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名用：sign = getMD5(Base64(token + ":" + time).trim())。
 */
public class MD5Utils {

    /**
     * 字符串按 UTF-8 取 MD5，返回 32 位小写十六进制。
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns signed bytes into 0..255, so -1 prints as "ff". %02x
                // keeps leading zeros, so 5 prints as "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
