// Stand-in for the crash SDK's settings (com.uc.crashsdk.export.CustomInfo), which is not served.
// CrashApi acts on mAppId (log name prefix), mCallJavaDefaultHandler, mEnableStatReport,
// mMaxBuiltinLogFilesCount and mPrintStackInfos; the others are kept as given.
package com.uc.crashsdk.export;

public class CustomInfo {
    public String mAppId = "";
    public boolean mCallJavaDefaultHandler = true;
    public boolean mCallNativeDefaultHandler = true;
    public boolean mIsInternational;
    public boolean mZipLog;
    public int mUnexpDelayMillSeconds;
    public int mMaxBuiltinLogFilesCount;
    public int mMaxUploadBuiltinLogCountPerDay;
    public int mMaxUploadBytesPerDay;
    public int mMaxUploadCustomLogCountPerDay;
    public boolean mEnableStatReport;
    public boolean mDebug;
    public boolean mPrintStackInfos;
    public boolean mBackupLogs;
    public String mLogsBackupPathName;
}
