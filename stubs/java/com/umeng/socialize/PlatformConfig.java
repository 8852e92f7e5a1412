// Stand-in for the Umeng share SDK's PlatformConfig (com.umeng.socialize): takes each platform's
// app id, secret and (Weibo) redirect URL; the stand-in's shares go through the platform apps'
// share intents, which need none of them.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
