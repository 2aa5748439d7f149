/*
 * Adds and formats money with BigDecimal built from each double's shortest decimal string, so 0.1
 * stays 0.1 rather than its binary expansion.
 */
package com.belredor.deliverydriver.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算与显示，用 BigDecimal 避免浮点误差。
 */
public class PreciseCompute {

    /**
     * 两数相加，例如 0.1 + 0.2 得 0.3。
     */
    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 保留两位小数（四舍五入），例如 12.5 显示 "12.50"。
     */
    public static String formatMoney(double money) {
        // HALF_UP rounds 2.345 up to 2.35 and 2.344 down to 2.34.
        return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 同上；空串或不是数字时显示 "0.00"。
     */
    public static String formatMoney(String money) {
        try {
            return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }
}
