/*
 * Instances carry one installed app's label, package and version name. The static helpers read
 * this app's own package: getMetaData asks PackageManager with GET_META_DATA, and the version
 * getters share selfPackage, falling back to "" or 0.
 */
package cn.dallevan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.dallevan.base.utils.AppContextHelper;

/**
 * An installed app as DeviceInfo lists it, and this app's own version and meta-data.
 */
public class AppInfo {
    public String label;
    public String packageName;
    public String versionName;

    /**
     * The application meta-data value under key as text; null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key whose value is null counts as absent. String.valueOf gives any other value as
            // text; an integer 5 becomes "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionName() {
        PackageInfo info = selfPackage();
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = selfPackage();
        return info != null ? info.versionCode : 0;
    }

    /**
     * Null when the package manager does not know the package. The stack trace is printed and each
     * caller picks its own default.
     */
    private static PackageInfo selfPackage() {
        try {
            return AppContextHelper.packageManager().getPackageInfo(AppContextHelper.packageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
