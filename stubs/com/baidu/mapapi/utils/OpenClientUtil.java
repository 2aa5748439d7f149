package com.baidu.mapapi.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for Baidu's helper that offers the Baidu Map app: opens its app-store page. */
public class OpenClientUtil {

    public static void getLatestBaiduMapApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.baidu.BaiduMap"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store on this device
        }
    }
}
