package com.torbenix.unisdk.crashsdk;

import android.content.Context;

/**
 * The crash reporter the CRASH_SDK adapter starts. ensureCrashHandler puts its uncaught exception
 * handler back where another SDK has replaced it.
 */
public interface ICrashHandler {
    void init(Context applicationContext, String appId, boolean isKsjRedPacket, boolean isInternational, String buildTime);

    void ensureCrashHandler(Thread thread);

    void exit();
}
