/*
 * Reads device and app details for the running process: telephony ids, the Android id, the MAC
 * address, a persisted random UUID, screen size and density conversions, memory and external
 * storage sizes, install time and SDK levels. Many methods get system services through
 * AppContextHelper and return "", 0 or false when its app context is null instead of throwing.
 * Where a system call is wrapped in try, the exception is logged or printed and an empty or
 * default value is returned. Several methods check Build.VERSION.SDK_INT and read the same value
 * from a different source on older releases.
 */
package cn.dallevan.base.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import cn.dallevan.base.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Returns "" when there is no app context, or when getDeviceId returns null or throws, for
     * example a SecurityException without phone-state permission; the exception is logged as a
     * warning.
     */
    public static String getIMEI() {
        Context context = AppContextHelper.appContext();
        if (context == null) return "";
        
        String imei = "";
        try {
            imei = AppContextHelper.telephonyManager().getDeviceId();
        } catch (Exception ex) {
            LogHelper.w(TAG, "getIMEI err:" + ex.getMessage());
        }

        return imei == null ? "" : imei;
    }
    
    /**
     * Follows the getIMEI pattern, but a null subscriber id is passed through as null rather than
     * turned into "".
     */
    public static String getIMSI() {
    	Context context = AppContextHelper.appContext();
        if (context == null) return "";
        
        String imsi = "";
        try {
            imsi = AppContextHelper.telephonyManager().getSubscriberId();
        } catch (Exception ex) {
            LogHelper.w(TAG, "getIMSI err:" + ex.getMessage());
        }

        return imsi;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the app's content resolver; null becomes "".
     */
    public static String getAndroidId() {
        String android_id = Settings.Secure.getString(AppContextHelper.contentResolver(), Settings.Secure.ANDROID_ID);
        return android_id == null ? "" : android_id;
    }

    /**
     * From API 23 the address is read from network interfaces instead of WifiManager. Below that,
     * the connection info's MAC string is returned, or "" after a logged failure.
     */
    public static String getMACAddress(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return getMacAddressEx(context);
        }

        String mac = "";
        try {
            mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                    .getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            LogHelper.w(TAG, "getMACAddress err:" + e.toString());
        }
        return mac;
    }

    /**
     * Tries the wlan0 interface first and falls back to eth0 only when wlan0 yields an empty
     * string.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static String getMacAddressEx(Context context) {
        String mac = getMACAddress("wlan0");
        if (TextUtils.isEmpty(mac)) {
            mac = getMACAddress("eth0");
        }
        return mac;
    }

    /**
     * Looks for an interface whose name matches, ignoring case, and formats its hardware address
     * as two-digit lowercase hex pairs joined by colons. Returns "" for an empty name, no match, a
     * null hardware address or any exception.
     */
    private static String getMACAddress(String interfaceName) {
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!interfaceName.equalsIgnoreCase(intf.getName())) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Masking with 0xFF turns a signed byte into 0..255, and values below 16 get a
                    // leading 0 so each byte prints two digits; e.g. 0x0A becomes "0a" and -1
                    // becomes "ff".
                    int integer = aMac & 0xFF;
                    if (integer / 16 == 0) {
                        buf.append(0);
                    }
                    buf.append(Integer.toHexString(integer)).append(":");
                }
                // Drops the colon left after the last byte.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.toString());
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModelBrand() {
        return Build.BRAND;
    }

    /**
     * Returns "" without reading or writing preferences when there is no app context.
     */
    public static String getUUID() {
        Context context = AppContextHelper.appContext();
        if (context == null) return "";

        // The id is generated once and stored under "uuid" in the "dallevan" preferences, so later
        // calls return the same value until app data is cleared. commit writes synchronously
        // before the value is returned.
        SharedPreferences reader = context.getSharedPreferences("dallevan", Context.MODE_PRIVATE);
        String uuid;
        if (!reader.contains("uuid")) {
            uuid = UUID.randomUUID().toString();
            reader.edit().putString("uuid", uuid).commit();
        }
        else {
            uuid = reader.getString("uuid", "");
        }
        return uuid;
    }

    /**
     * Width in pixels of the default display, or 0 without an app context.
     */
    public static int getDeviceWidth() {
        if (AppContextHelper.appContext() == null) {
            return 0;
        }
        return AppContextHelper.windowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Height in pixels of the default display, or 0 without an app context.
     */
    public static int getDeviceHeight() {
        if (AppContextHelper.appContext() == null) {
            return 0;
        }
        return AppContextHelper.windowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Divides by the display density and adds 0.5 before truncation, so positive results round to
     * the nearest int; e.g. 100 px at density 3 gives 33.33 + 0.5 and returns 33. There is no
     * app-context check here.
     */
    public static int px2dip(float pxValue) {
        final float scale = AppContextHelper.appContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Multiplies by density and rounds the same way; e.g. 10 dp at density 2.75 gives 27.5 + 0.5
     * and returns 28.
     */
    public static int dip2px(float dipValue) {
        final float scale = AppContextHelper.appContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * True only when the current configuration is landscape; false without an app context.
     */
    public static boolean isScreenL() {
        if(AppContextHelper.appContext() == null) {
            return false;
        }
        return AppContextHelper.resources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Formats the current instant in a fixed GMT+08:00 zone, whatever the device zone: the date,
     * an underscore, then hours, minutes, seconds and milliseconds with no separators.
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmssSSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return dateFormat.format(new Date());
    }

    /**
     * Above API 9, returns the package's firstInstallTime in milliseconds as a decimal string, or
     * "" if the package is not found. On API 9 and older, it returns the inode number of the lib
     * folder under StorageUtil.getDataPath(), which is "-1" when the lookup fails.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getInstallId() {
        String firstInstallTime = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo packageInfo = null;
            try {
                String packageName = AppContextHelper.appContext().getPackageName();
                packageInfo = AppContextHelper.appContext().getPackageManager().getPackageInfo(packageName, 0);
                firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            String dataPath = StorageUtil.getDataPath() + File.separator + "lib";
            firstInstallTime = String.valueOf(getiNode(dataPath));
        }
        return firstInstallTime;
    }

    /**
     * Same logic as getInstallId(), but the package name and manager come from the given context.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getInstallId(Context context) {
        String firstInstallTime = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            PackageInfo packageInfo = null;
            try {
                String packageName = context.getPackageName();
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        else {
            String dataPath = StorageUtil.getDataPath() + File.separator + "lib";
            firstInstallTime = String.valueOf(getiNode(dataPath));
        }

        return firstInstallTime;
    }

    /**
     * Uses reflection to call android.os.FileUtils.getFileStatus with a fresh FileStatus object,
     * and reads its ino field when the call reports success. Any reflection or lookup failure is
     * printed, and -1 is returned.
     */
    public static int getiNode(String path) {
        int ino = -1;
        try {
            Class<?> cl = Class.forName("android.os.FileUtils");
            Class<?> fileStatusClass = Class.forName("android.os.FileUtils$FileStatus");
            Method method = cl.getMethod("getFileStatus", String.class, fileStatusClass);
            Object fileStatusObj = fileStatusClass.newInstance();
            if ((Boolean) method.invoke(cl.newInstance(), path, fileStatusObj)) {
                ino = fileStatusClass.getField("ino").getInt(fileStatusObj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return ino;
    }
    
    /**
     * Total RAM in bytes from MemoryInfo.totalMem on API 16 and later.
     */
    public static long getTotalMem() {
    	if(AppContextHelper.appContext() == null) {
            return 0;
        }
    	if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager activityManager = AppContextHelper.activityManager();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
    	// 系统版本太低，无法获得
    	return 0;
    }
    
    // 可用内存
    public static long getFreeMem() {
    	// Available RAM in bytes from MemoryInfo.availMem, with the same context and API 16 checks
    	// as getTotalMem.
    	if(AppContextHelper.appContext() == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager activityManager = AppContextHelper.activityManager();
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        }
        // 系统版本太低，无法获得
        return 0;
    }
    
    /**
     * Without an app context this returns "0", not the "" used by the other string getters.
     */
    public static String getSimOperatorName() {
    	if(AppContextHelper.appContext() == null) {
            return "0";
        }
    	return AppContextHelper.telephonyManager().getSimOperatorName();
    }
    
    // 获取sd卡的完整空间大小，单位字节
    public static long getSdTotalSize(){
    	// Block size times block count is computed in long, so large cards do not overflow int;
    	// e.g. 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes. Returns 0 when
    	// StorageUtil reports no mounted card.
    	if(!StorageUtil.isSDCardMouted()){
    		return 0;
    	}
    	File file = Environment.getExternalStorageDirectory();
    	StatFs mStatFS = new StatFs(file.getPath());
    	long blockSize = mStatFS.getBlockSize();
    	long wholeBlocks = mStatFS.getBlockCount();
    	return (blockSize * wholeBlocks);
    }
    
    // 获取sd卡的可用空间大小，单位字节
    public static long getSdAvailableSize() {
        // Uses available rather than total blocks; e.g. 4096 × 250,000 = 1,024,000,000 bytes.
        if(!StorageUtil.isSDCardMouted()) {
            return 0;
        }
        File file = Environment.getExternalStorageDirectory();
        StatFs mStatFS = new StatFs(file.getPath());
        long blockSize = mStatFS.getBlockSize();
        long availableBlocks = mStatFS.getAvailableBlocks();
        return (blockSize * availableBlocks);
    }
    
    /**
     * Prefixes the Build.VERSION.SDK string, e.g. "API Level-23".
     */
    public static String getApiLevelString() {
        return "API Level-" + android.os.Build.VERSION.SDK;
    }
    
    /**
     * Reads targetSdkVersion from this package's ApplicationInfo; returns 0 if the package is not
     * found.
     */
    public static int getTargetSdkVersion() {
    	PackageManager pm = AppContextHelper.packageManager();
    	int targetSdkVersion = 0;
        try {
        	String packageName = AppContextHelper.packageName();
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
			        0);
        	if(applicationInfo != null) {
        		targetSdkVersion = applicationInfo.targetSdkVersion;
        	}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return targetSdkVersion;
    }
}
