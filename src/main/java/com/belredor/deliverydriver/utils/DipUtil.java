/*
 * Converts dp and sp to whole pixels by multiplying by the display density and rounding half up.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;

/**
 * dp / sp 换算成像素。
 */
public class DipUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
