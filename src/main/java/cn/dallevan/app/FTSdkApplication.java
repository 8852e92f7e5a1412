/*
 * Application that forwards attachBaseContext and onCreate to AppInitMonitor, so MultiDex loading
 * starts before SDK initialization.
 */
package cn.dallevan.app;

import android.app.Application;
import android.content.Context;

/**
 * 全局Application
 */

public class FTSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitMonitor.getInstance().onCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitMonitor.getInstance().attachBaseContext(this);
    }
}
