// Stand-in for the older, repackaged crash SDK's entry class (cn.dallevan.crashsdk.export.CrashApi),
// which is not served. It runs on the com.uc.crashsdk.export stand-in, in its own folder
// files/gocrashsdk, and answers this version's ICrashClient (in the tree). The server address it
// is given stays unused: logs go only to the collector the system property "crashsdk.collector"
// names.
package cn.dallevan.crashsdk.export;

import android.content.Context;

import java.io.File;

public class CrashApi extends com.uc.crashsdk.export.CrashApi {

    private CrashApi(Context context, CustomInfo info, VersionInfo versionInfo, final ICrashClient client, boolean enableJava) {
        super(context, info, versionInfo.mVersion + " " + versionInfo.mSubVersion + " " + versionInfo.mBuildSeq,
                new com.uc.crashsdk.export.ICrashClient() {
                    @Override
                    public void onLogGenerated(File logFile, String logType) {
                        client.onLogGenerated(logFile, logType);
                    }

                    @Override
                    public void onClientProcessLogGenerated(String processName, File logFile, String logType) {
                    }

                    @Override
                    public File onBeforeUploadLog(File logFile) {
                        return client.onBeforeUploadLog(logFile);
                    }

                    @Override
                    public void onCrashRestarting(boolean isJava) {
                        client.onCrashRestarting(isJava);
                    }

                    @Override
                    public void onAddCrashStats(String processName, int key, int count) {
                        client.onAddCrashStats(processName, key, count);
                    }

                    @Override
                    public String onGetCallbackInfo(String type, boolean isForClientProcess) {
                        return client.onGetCallbackInfo(type);
                    }
                }, "gocrashsdk", enableJava);
    }

    public static CrashApi createInstance(Context context, CustomInfo info, VersionInfo versionInfo, ICrashClient client,
                                          String uploadUrl, boolean enableJava, boolean enableNative, boolean enableUnexp) {
        info.mAppId = info.mCrashLogPrefix;
        info.mMaxBuiltinLogFilesCount = info.mMaxCrashLogFilesCount;
        info.mDebug = info.mDebugCrashSDK;
        return new CrashApi(context, info, versionInfo, client, enableJava);
    }

    public synchronized void setMainProcess() {
        mMainProcess = true;
    }
}
