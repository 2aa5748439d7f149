package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Baidu's navigation launcher (not served): it hands the route to the Baidu Map app
 * when the device has it, and otherwise fails as the SDK does.
 */
public class BaiduMapNavigation {

    private static final String BAIDU_MAP = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption option, Context context)
            throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(BAIDU_MAP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app not installed");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=name:"
                + Uri.encode(option.startName) + "|latlng:" + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&destination=name:" + Uri.encode(option.endName) + "|latlng:" + option.endPoint.latitude + "," + option.endPoint.longitude
                + "&mode=driving"));
        intent.setPackage(BAIDU_MAP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
