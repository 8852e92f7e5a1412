/*
 * Static helpers that read device and app facts from Android system services: installed packages,
 * manufacturer, model, this app's target SDK, SIM operator code parts, screen metrics and the
 * OpenGL ES major version. The methods are independent of each other, and only the model string is
 * kept in a static field between calls.
 */
package cn.dallevan.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.dallevan.base.utils.AppContextHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {
    /**
     * Filled on the first getDeviceModel call and returned unchanged afterwards.
     */
    private static String cachedModel;

    /**
     * Flags of 0 ask for basic package data only; each package becomes one AppInfo with its
     * display label, package name and version name, in the order the package manager lists them.
     */
    public static ArrayList<AppInfo> getInstalledApps() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager packageManager = AppContextHelper.packageManager();
        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pi = packageInfoList.get(i);
            AppInfo app = new AppInfo();
            app.label = pi.applicationInfo.loadLabel(packageManager).toString();
            app.packageName = pi.packageName;
            app.versionName = pi.versionName;
            apps.add(app);
        }
        return apps;
    }

    public static boolean isMeituDevice() {
        // Lowercasing first makes the match case-insensitive, so the token matches in any case.
        return Build.MANUFACTURER.toLowerCase().contains("meitu"); // 美图手机
    }


    /**
     * The context is never read; the value comes from Build.MODEL and is cached after the first
     * call.
     */
    public static String getDeviceModel(Context context) {
        if (cachedModel != null)
            return cachedModel;
        cachedModel = Build.MODEL;
        return cachedModel;
    }
    
    /**
     * Returns 0 when this app's own package can't be found, since the exception is only printed.
     */
    public static int getTargetSdkVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int targetSdkVersion = 0;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if (appInfo != null) {
                targetSdkVersion = appInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * Splits the operator code after its third character, e.g. "12345" becomes {"123", "45"};
     * returns null when there is no telephony service or the code is null or empty.
     */
    public static String[] getSimOperatorParts(Context context) {
        TelephonyManager telnManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] cpPair = null;
        if (telnManager != null) {
            String operator = telnManager.getSimOperator();
            if (operator != null && !("".equalsIgnoreCase(operator))) {
                cpPair = new String[]{operator.substring(0, 3), operator.substring(3, operator.length())};
            }
            return cpPair;
        }
        return null;
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * The system feature whose name is null carries the OpenGL ES version; its major number is
     * returned, with 1 as the fallback when no such feature exists or its version is undefined.
     */
    public static int getGlEsVersion(Context context){
        FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
        if (infos != null && infos.length>0) {
            for (FeatureInfo info : infos) {
                if (info.name == null) {
                    return info.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED ? getGlMajorVersion(info.reqGlEsVersion) : 1;
                }
            }
        }
        return 1;
    }

    private static int getGlMajorVersion(int glEsVersion) {
        // The major version sits in the upper 16 bits, so 0x00030002 yields 3.
        return (glEsVersion & 0xffff0000) >> 16;
    }
}
