package com.umeng.socialize;

/** Stand-in for Umeng share's platform keys (Umeng share is not served): kept; no platform server is reached. */
public class PlatformConfig {

    private static String weixinId;
    private static String weixinSecret;
    private static String qqZoneId;
    private static String qqZoneKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
        weixinSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneId = appId;
        qqZoneKey = appKey;
    }
}
