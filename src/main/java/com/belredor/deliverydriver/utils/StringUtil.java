/*
 * Tests whether a string is blank or holds the literal text "null".
 */
package com.belredor.deliverydriver.utils;

public class StringUtil {

    /**
     * null、空白串，以及服务端空值被转成的 "null" 都算空。
     */
    public static boolean isEmpty(String str) {
        // The "null" match is exact and untrimmed, so " null " has length 4 after trim and counts
        // as not empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }
}
