package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台线程Handler
 */
public class AsyncHandler {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("AsyncHandler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
