/*
 * Runs Application start-up work through a singleton. attachBaseContext takes the single semaphore
 * permit and runs MultiDex.install on a new thread, which returns the permit when done. onCreate
 * initializes the log helper and crash SDK only in the main process.
 */
package cn.dallevan.app;

import android.content.Context;
import android.support.multidex.MultiDex;

import cn.dallevan.ftimpl.preinit.SdkInitializer;
import cn.dallevan.utils.ProcessManager;

import java.util.concurrent.Semaphore;

/**
 * 负责处理Application中相关回调流程中需要初始化或者处理的工程
 */

public class AppInitMonitor {

    public static final String TAG = "FTSdkApplication";

    /**
     * One permit: it is held while MultiDex.install runs, so acquire() blocks until the install
     * finishes.
     */
    private final Semaphore mLoadSemaphore = new Semaphore(1);
    private static AppInitMonitor sInstance;

    private AppInitMonitor(){

    }

    public static synchronized AppInitMonitor getInstance(){
        if(sInstance == null){
            sInstance = new AppInitMonitor();
        }
        return sInstance;
    }

    public void onCreate(final Context context){
        ProcessManager manager = ProcessManager.getInstance();
        if (manager.isMainProcess(context)) {
            SdkInitializer.getInstance(context)
                    .initLogHelper()
                    .initCrashSdk();
        }
    }

    public void attachBaseContext(final Context context){
        try {
            // Taken on the caller's thread before the worker starts, so a waiter cannot get the
            // permit ahead of the install.
            mLoadSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MultiDex.install(context);
                mLoadSemaphore.release();
            }
        }).start();
    }

    /**
     * Callers that wait here hold the permit afterwards and must call release() to hand it on.
     */
    public void acquire() throws InterruptedException {
        mLoadSemaphore.acquire();
    }
    public void release() {
        mLoadSemaphore.release();
    }
}
