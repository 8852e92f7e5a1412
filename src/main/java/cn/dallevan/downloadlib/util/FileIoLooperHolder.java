package cn.dallevan.downloadlib.util;

import android.os.Looper;

/**
 * The file-write looper given at init, kept until uninit. Each task writes on the looper its own
 * TaskParam names, or on the download threads without one.
 */
public class FileIoLooperHolder {
    private static Looper looper;

    public static synchronized void setLooper(Looper fileIoLooper) {
        looper = fileIoLooper;
    }

    public static synchronized void release() {
        looper = null;
    }
}
