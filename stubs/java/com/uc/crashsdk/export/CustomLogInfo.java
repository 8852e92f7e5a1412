// Stand-in for the crash SDK's custom log request (com.uc.crashsdk.export.CustomLogInfo), which is
// not served. CrashApi.generateCustomLog writes the data under the given log type.
package com.uc.crashsdk.export;

import java.util.ArrayList;

public class CustomLogInfo {
    final StringBuffer mData;
    final String mLogType;

    /** The header lines: version, process, time, foreground state and the header infos. */
    public boolean mAddHeader;
    /** Kept only: the log buffer of the device cannot be read here. */
    public boolean mAddLogcat;
    /** The footer: what the registered info callbacks give for custom logs. */
    public boolean mAddFooter;
    /** Upload at once, when a collector is set. */
    public boolean mUploadNow;
    /** The cached info categories to add; null adds every category made for custom logs. */
    public ArrayList<String> mCachedInfos;

    public CustomLogInfo(StringBuffer data, String logType) {
        mData = data;
        mLogType = logType;
    }
}
