/*
 * Reads the installed app's versionName from PackageManager, turning a failed lookup or a null
 * name into an empty string so callers can concatenate it directly.
 */
package com.belredor.deliverydriver.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * 当前安装的版本名，例如 "3.0.1"；取不到时返回 ""。
     */
    public static String getCurrentVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
