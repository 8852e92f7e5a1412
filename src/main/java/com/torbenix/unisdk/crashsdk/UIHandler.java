package com.torbenix.unisdk.crashsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * UI thread handler. setCrashHandler has the crash handler ensured on the UI thread once the code
 * queued before it there has run, so a handler installed meanwhile by another SDK is put back.
 */
public class UIHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void setCrashHandler(final ICrashHandler crashHandler) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                crashHandler.ensureCrashHandler(Thread.currentThread());
            }
        });
    }
}
