package cn.dallevan.downloadlib.parameter;

import android.os.Looper;

import cn.dallevan.downloadlib.util.UrlConnectionFactory;

import java.util.concurrent.ExecutorService;

/**
 * What the manager runs on: the download threads (required), the looper file writes go to
 * (optional), how connections are opened (optional), and who is downloading (for the figures).
 */
public class InitParam {
    public ExecutorService mDownlaodExcutor;
    public Looper mFileIOLooper;
    public UrlConnectionFactory.Creator mUrlConnectionCreator;
    public String mAppName;
    public String mAppVersion;
    public String mPartnerId;
}
