/*
 * Opens ShowImageActivity with the image URL in the imgUrl extra. getInstance ignores its Context
 * and returns a fresh instance each time.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.content.Intent;

import com.belredor.deliverydriver.ui.order.ShowImageActivity;

public class LinanUtil {

    private LinanUtil() {
    }

    public static LinanUtil getInstance(Context context) {
        return new LinanUtil();
    }

    /**
     * 全屏查看一张网络图片。
     */
    public void openDisplayPhotoActivity(Context context, String imgUrl) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("imgUrl", imgUrl);
        // The context must be an Activity, since a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        context.startActivity(intent);
    }
}
