package cn.dallevan.base.utils;

import cn.dallevan.base.log.LogHelper;

/**
 * WUA info (the device risk token) comes from a security component the app does not carry, so the
 * request only notes that none is there.
 */
public class WUAInfoUtil {
    private static final String TAG = "WUAInfoUtil";

    public static void tryRequestWUAInfo() {
        LogHelper.d(TAG, "no WUA provider in this app, nothing to collect");
    }
}
