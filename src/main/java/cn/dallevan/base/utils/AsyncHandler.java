/*
 * Hands out one Handler on a background looper; synchronized so concurrent first calls start only
 * one thread.
 */
package cn.dallevan.base.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台线程Handler，首次使用时启动其线程
 */
public class AsyncHandler {

    private static Handler sHandler;

    public static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("AsyncHandler");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }
}
