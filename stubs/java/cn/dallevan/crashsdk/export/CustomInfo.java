// Stand-in for the older, repackaged crash SDK's settings (cn.dallevan.crashsdk.export.CustomInfo),
// which is not served. It is the com.uc.crashsdk.export stand-in's settings with this version's
// names: CrashApi takes mCrashLogPrefix as the log name prefix and mMaxCrashLogFilesCount as the
// most logs kept; the others are kept as given.
package cn.dallevan.crashsdk.export;

public class CustomInfo extends com.uc.crashsdk.export.CustomInfo {
    public boolean mUploadUcebuCrashLog;
    public String mCrashLogPrefix = "";
    public int mMaxCrashLogFilesCount;
    public int mMaxUploadCrashLogCountPerDay;
    public boolean mDebugCrashSDK;
}
