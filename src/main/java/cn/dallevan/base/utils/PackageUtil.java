/*
 * Wraps PackageManager queries: checking whether a package is installed, launching another app's
 * launcher activity, and reading this app's own package name, version and manifest meta-data. It
 * gets the application context from AppContextHelper. Lookups that fail with NameNotFoundException
 * are logged and turned into fallback values (false, "", -1 or null) instead of being thrown.
 * getPackageName, getVersionCode and getVersionName all read the PackageInfo that
 * getGamePackageInfo returns.
 */
package cn.dallevan.base.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 应用包工具类
 *
 */

public class PackageUtil {
    private static String CLASS_NAME = PackageUtil.class.getSimpleName();

    /**
     * 检查是否包含指定包名
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES makes a package removed with its data kept also count as
            // found; NameNotFoundException means not found.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 以包名方式启动应用
     */
    public static boolean launchAppByPackageName(Context myContext, String packageName) {
        PackageManager packMgmr = myContext.getPackageManager();
        PackageInfo packageinfo;
        try {
            // Throws NameNotFoundException when the package is not installed, and the method then
            // returns false.
            packageinfo = packMgmr.getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory( Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageinfo.packageName );
            List<ResolveInfo> resolveInfoList = packMgmr.queryIntentActivities( resolveIntent, 0 );

            Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
            // Only the first launcher activity is used; an app with none leaves resolveinfo null
            // and nothing is started.
            ResolveInfo resolveinfo = iterator.hasNext() ? iterator.next() : null;

        if (resolveinfo != null){
            String resolvePackageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent resultIntent = new Intent(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // A non-Activity context such as an Application needs FLAG_ACTIVITY_NEW_TASK to start
            // an activity.
            if (myContext instanceof Application) {
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ComponentName cn = new ComponentName(resolvePackageName, className);
            resultIntent.setComponent(cn);
            myContext.startActivity(resultIntent);
        }
        // True means the package is installed, not that an activity was started.
        return true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Version name of any installed package, or "" when that package is not installed.
     */
    public static String getVersionName(String packageName){
        PackageManager packMgmr = AppContextHelper.appContext().getPackageManager();
        PackageInfo packageinfo;
        try {
            packageinfo = packMgmr.getPackageInfo(packageName, 0);
            return packageinfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
    public static String getPackageName() {
        PackageInfo packageInfo = getGamePackageInfo();
        if (packageInfo != null) {
            return packageInfo.packageName;
        }

        return null;
    }

    public static int getVersionCode() {
        PackageInfo packageInfo = getGamePackageInfo();
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }

        return -1;
    }

    public static String getVersionName() {
        PackageInfo packageInfo = getGamePackageInfo();
        if (packageInfo != null) {
            return packageInfo.versionName;
        }

        return "";
    }

    /**
     * Looks up this app's own package and returns null if the lookup fails; the getters above turn
     * that null into null, -1 or "".
     */
    public static PackageInfo getGamePackageInfo() {
        Context context = AppContextHelper.appContext();
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * Reads a meta-data value from the manifest's application element, and the type of the
     * returned Object depends on how the value was declared. Returns null when the key or the
     * meta-data bundle is missing, or when any exception occurs.
     */
    public static Object getMetaValue(String metaKey) {
        Context context = AppContextHelper.appContext();
        Object value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                value = info.metaData.get(metaKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
