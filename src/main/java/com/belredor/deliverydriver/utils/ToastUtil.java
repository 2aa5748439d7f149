/*
 * Static shortcuts that create and show a Toast for a text or a string resource, with short or
 * long duration. Like any Toast, they must be called on a thread that has a Looper.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
