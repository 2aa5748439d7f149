/*
 * Pins MD5Utils.getMD5 to fixed lowercase hex digests for the hash used in request signing.
 */
package com.belredor.deliverydriver.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MD5UtilsTest {

    /** 请求签名：sign = MD5(Base64(token + ":" + time) 去掉末尾换行)，32 位小写。 */
    @Test
    public void signIsLowerHexMd5OfTrimmedBase64() {
        // The appended newline copies an encoder that ends its output with one; trim() removes it
        // before hashing.
        String encoded = Base64.getEncoder().encodeToString("tok:1500000000000".getBytes(StandardCharsets.UTF_8)) + "\n";
        assertEquals("dd166e736667c8f7f611a3cad28dccd4", MD5Utils.getMD5(encoded.trim()));
        assertEquals("7094b0e116afa56ef2b6a0c29b956587", MD5Utils.getMD5("司机"));
    }
}
