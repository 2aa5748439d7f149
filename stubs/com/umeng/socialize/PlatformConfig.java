package com.umeng.socialize;

/** Stand-in for Umeng share's platform keys (Umeng share is not served): no platform server is reached, so no key is used. */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
