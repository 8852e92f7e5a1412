// Stand-in for the crash SDK's client callbacks (com.uc.crashsdk.export.ICrashClient), which is not
// served. CrashApi here calls onLogGenerated, onBeforeUploadLog, onAddCrashStats and
// onGetCallbackInfo; it runs no client processes and never restarts the app, so the other two are
// never called.
package com.uc.crashsdk.export;

import java.io.File;

public interface ICrashClient {
    void onLogGenerated(File logFile, String logType);

    void onClientProcessLogGenerated(String processName, File logFile, String logType);

    File onBeforeUploadLog(File logFile);

    void onCrashRestarting(boolean isJava);

    void onAddCrashStats(String processName, int key, int count);

    String onGetCallbackInfo(String type, boolean isForClientProcess);
}
