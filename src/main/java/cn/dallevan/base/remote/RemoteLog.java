/*
 * Sends network-layer messages to LogHelper under one fixed tag, with log, info and warn going to
 * its d, i and w levels.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;

/**
 * 网络层日志
 */
public class RemoteLog {
    private static final String TAG = "Remote";

    public static void log(String message) {
        LogHelper.d(TAG, message);
    }

    public static void info(String message) {
        LogHelper.i(TAG, message);
    }

    public static void warn(String message) {
        LogHelper.w(TAG, message);
    }
}
