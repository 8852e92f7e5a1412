/*
 * Gathers app and device facts for crash logs. Most methods pass straight through to
 * DeviceInfoUtil or NetworkUtil. getGameId, isScreenL and getFreeMem read the package manager,
 * configuration and ActivityManager themselves. All methods are static and keep no state.
 */
package com.torbenix.unisdk.crashsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.NetworkType;
import com.torbenix.fenvevio.utils.NetworkUtil;

/**
 * App and device facts for the crash log headers and callback info.
 */
public class DeviceUtil {
    /**
     * Manifest meta-data key that getGameId looks up in the application's own meta-data bundle.
     */
    private static final String META_GAME_ID = "cn.dallevan.gameId";

    public static String getVersionName(Context context) {
        return DeviceInfoUtil.getAppVersionName(context);
    }

    public static int getVersionCode(Context context) {
        return DeviceInfoUtil.getAppVersionCode(context);
    }

    /**
     * The game id of the manifest meta-data cn.dallevan.gameId; "" when there is none.
     */
    public static String getGameId(Context context) {
        try {
            // GET_META_DATA is required, or metaData comes back null. The lookup is for this app's
            // own package, so NameNotFoundException is not expected here.
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // meta.get returns an Object because the manifest may hold a number or a string.
            // String.valueOf turns an integer value 1234 into "1234".
            if (meta != null && meta.get(META_GAME_ID) != null) {
                return String.valueOf(meta.get(META_GAME_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached both when the key is missing and when the lookup failed, so callers cannot tell
        // these two cases apart.
        return "";
    }

    public static String getApplicationName(Context context) {
        return DeviceInfoUtil.getAppName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getDeviceWidth(Context context) {
        return DeviceInfoUtil.getScreenWidth(context);
    }

    public static int getDeviceHeight(Context context) {
        return DeviceInfoUtil.getScreenHeight(context);
    }

    public static NetworkType getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isScreenL(Context context) {
        // Only ORIENTATION_LANDSCAPE gives true. Portrait and undefined orientations give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static long getTotalMem(Context context) {
        return DeviceInfoUtil.getTotalMemory(context);
    }

    /**
     * Available memory in bytes, taken from a fresh ActivityManager.MemoryInfo on every call
     * rather than cached.
     */
    public static long getFreeMem(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is the system's figure for memory still available, not this process's own use.
        return memoryInfo.availMem;
    }

    public static long getSdTotalSize() {
        return DeviceInfoUtil.getExternalStorageSize();
    }

    public static long getSdAvailableSize() {
        return DeviceInfoUtil.getAvailableExternalStorageSize();
    }
}
