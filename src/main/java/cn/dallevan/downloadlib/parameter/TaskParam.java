package cn.dallevan.downloadlib.parameter;

import android.os.Looper;

/**
 * A download to create: from mUrl into mFilePath + mFileName (mFilePath ends with a separator),
 * reporting to mTaskStateEvent.
 */
public class TaskParam {
    public String mUrl;
    public String mFilePath;
    public String mFileName;
    public String mRefUrl;
    public String mCookie;
    public String mUserAgent;
    public String mExtra;
    public ITaskStateEvent mTaskStateEvent;
    public Looper mFileIOLooper;
    /**
     * The ending of the task's record file, ".dat" when not set.
     */
    public String mDownloadCfgFileType;
}
