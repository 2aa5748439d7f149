/*
 * Formats time strings for display: it reformats a server time without its year, and produces the
 * current local time in the same pattern the server uses.
 */
package com.belredor.deliverydriver.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm" 显示为 "MM月dd日 HH:mm"（去掉年份）；null 或不足 5 位得 ""。
     */
    public static String getCaptureData(String time) {
        if (time == null || time.length() < 5) return "";
        // substring(5) assumes a four-character year followed by one separator. Every later hyphen
        // becomes "月" and every space becomes "日 ".
        return time.substring(5).replace("-", "月").replace(" ", "日 ");
    }

    /**
     * 当前时间，"yyyy-MM-dd HH:mm"。
     */
    public static String getNowDateTime() {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
