package com.torbenix.fenvevio;

import com.torbenix.fenvevio.utils.LogUtil;

/**
 * Script errors reported by the native VM are handed to the one registered listener (the
 * CRASH_SDK adapter). Errors reported before a listener is registered are only logged.
 */
public class EjoyCrash {
    private static final String TAG = "EjoyCrash";

    public interface OnReceiveErrorListener {
        void onReceiveError(String logType, String stackTrace, String extraInfo);

        void onReceiveError(String type, String loglevel, String message, String stackTrace, String stackHash, String extra);
    }

    private static OnReceiveErrorListener sListener;

    /**
     * A later registration replaces the earlier one.
     */
    public static void registerErrorListener(OnReceiveErrorListener listener) {
        sListener = listener;
    }

    // called by the native VM
    public static void reportError(String logType, String stackTrace, String extraInfo) {
        OnReceiveErrorListener listener = sListener;
        if (listener == null) {
            LogUtil.w(TAG, "no error listener, dropped " + logType + " error");
            return;
        }
        listener.onReceiveError(logType, stackTrace, extraInfo);
    }

    // called by the native VM
    public static void reportError(String type, String loglevel, String message, String stackTrace, String stackHash, String extra) {
        OnReceiveErrorListener listener = sListener;
        if (listener == null) {
            LogUtil.w(TAG, "no error listener, dropped " + type + " error");
            return;
        }
        listener.onReceiveError(type, loglevel, message, stackTrace, stackHash, extra);
    }
}
