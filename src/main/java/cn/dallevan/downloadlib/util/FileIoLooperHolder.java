package cn.dallevan.downloadlib.util;

import android.os.Looper;

/**
 * The looper file writes go to, when one was given at init; null runs them on the download
 * threads.
 */
public class FileIoLooperHolder {
    private static Looper looper;

    public static synchronized void setLooper(Looper fileIoLooper) {
        looper = fileIoLooper;
    }

    public static synchronized Looper get() {
        return looper;
    }

    public static synchronized void release() {
        looper = null;
    }
}
