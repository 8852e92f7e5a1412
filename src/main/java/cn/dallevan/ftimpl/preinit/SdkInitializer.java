/*
 * Sets up process-wide services once per process. A lazily created singleton holds the application
 * context and starts activity detection as it is built. It then offers two chainable steps: one
 * wires the SQLite log collector into LogHelper, and the other starts the crash manager and hands
 * it to the file and network thread pools.
 */
package cn.dallevan.ftimpl.preinit;

import android.content.Context;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.taskpool.FileThreadPool;
import cn.dallevan.base.taskpool.NetThreadPool;
import cn.dallevan.crash.CrashManager;
import cn.dallevan.stat.SdkLogCollector;

/**
 * Application 启动时（主进程）的预初始化：活动检测、日志管道、崩溃收集
 */
public class SdkInitializer {
    private static final String TAG = "SdkInitializer";

    private static SdkInitializer sInstance;

    private final Context mContext;

    private SdkInitializer(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ActivityDetector.getInstance().startDetect();
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized SdkInitializer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkInitializer(context);
        }
        return sInstance;
    }

    /**
     * The SQLite log with its flush and upload timers, then LogHelper's collector.
     */
    public SdkInitializer initLogHelper() {
        SdkLogCollector collector = SdkLogCollector.getInstance();
        collector.init(mContext);
        LogHelper.init(collector);
        LogHelper.i(TAG, "log pipeline started");
        return this;
    }

    /**
     * Starts the crash manager and gives its handler to the thread pools.
     */
    public SdkInitializer initCrashSdk() {
        ICrashHandler handler = CrashManager.getInstance();
        handler.init(mContext);
        FileThreadPool.setCrashHandler(handler);
        NetThreadPool.setCrashHandler(handler);
        return this;
    }
}
