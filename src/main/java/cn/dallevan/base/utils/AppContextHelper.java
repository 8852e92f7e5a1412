/*
 * Every accessor starts from application(), which looks up ActivityThread.currentApplication by
 * reflection on each call, and nothing is cached. When that lookup fails, ReflectionUtils gives
 * null, so application and appContext return null. Every other accessor then throws
 * NullPointerException. The service accessors cast getSystemService's result without checking it.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * The application's context and its system services, for code that has no Context of its own.
 * The Application is the one the process runs (ActivityThread.currentApplication), so nothing has
 * to set it.
 */
public class AppContextHelper {

    public static Application application() {
        // Looked up and invoked anew on each call; a failed lookup or call yields null rather than
        // an exception.
        return (Application) ReflectionUtils.invokeStatic("android.app.ActivityThread", "currentApplication");
    }

    public static Context appContext() {
        // The Application is itself a Context, so it is returned as the application context.
        return application();
    }

    public static String packageName() {
        return appContext().getPackageName();
    }

    public static Resources resources() {
        return appContext().getResources();
    }

    public static AssetManager assets() {
        return appContext().getAssets();
    }

    public static PackageManager packageManager() {
        return appContext().getPackageManager();
    }

    public static ContentResolver contentResolver() {
        return appContext().getContentResolver();
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) appContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static TelephonyManager telephonyManager() {
        return (TelephonyManager) appContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static WindowManager windowManager() {
        return (WindowManager) appContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) appContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers receiver on the application context for the given actions.
     */
    public static void registerReceiver(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver is tied to the application context, not to an activity, so it outlives
        // activities and has to be unregistered on that same context.
        appContext().registerReceiver(receiver, filter);
    }
}
