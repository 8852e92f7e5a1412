/*
 * Gathers device, app, network, locale and environment facts through static methods, and many
 * getters cache their first non-default result in a static field so later calls skip the system
 * query. Getters that share a cache share a loader: getAppDetail fills the app name and both
 * version fields at once, getScreenWidthHeight fills width and height, checkCpuInfo fills the CPU
 * record, and getLocalLocaleInfo fills country, language and script. Storage, battery, network,
 * WiFi and root queries read fresh values on each call. Several boolean checks probe files,
 * settings, system classes and a shell command for emulator, root or hooking traces.
 */
package com.torbenix.fenvevio.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torbenix.fenvevio.EjoyPermissionHelper;
import com.torbenix.fenvevio.FenveVio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    /**
     * Evaluated once at class initialization; checkParamMod and judgeXposedInstalledByFile append
     * their relative paths to this root.
     */
    private static final String S_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * isQemu reports an emulator as soon as any one of these paths exists.
     */
    private static String[] QEMU_FILES = new String[] {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };
    /**
     * Appended to S_SDCARD_PATH by checkParamMod; either directory existing makes it return true.
     */
    private static final String S_ANJIAN    = "/MobileAnJian";
    private static final String S_JIANBING  = "/jianbing";
    /**
     * getSysInstallTime compares the lastUpdateTime of these two packages and keeps the later one.
     */
    private static final String S_PACKAGE_PHONE     = "com.android.phone";
    private static final String S_PACKAGE_BROWSER   = "com.android.browser";
    /**
     * S_XP_PATH1 and S_XP_PATH2 are probed under the external storage root by
     * judgeXposedInstalledByFile; S_XP_CLASS is loaded by judgeXposedInstalledByClass.
     */
    private static final String S_XP_PATH1 = "/.system/xposeDevice.txt";
    private static final String S_XP_PATH2 = "/Android/data/de.robv.android.xposed.installer";
    private static final String S_XP_CLASS = "de.robv.android.xposed.XposedHelpers";

    /**
     * Lazy caches: zero, null or empty means not loaded yet, so a query that honestly yields zero
     * or empty is repeated on every call.
     */
    private static String mImei;
    private static String mAndroidId;
    private static long mTotalMemory;
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static float mDensity;
    private static String mAppName;
    private static int mAppVersionCode;
    private static String mAppVersionName;
    private static long mBootTime;
    private static CpuUtil.CpuInfo mCpuInfo;
    /**
     * Boxed Booleans use null for "not checked", which lets a false result be cached as well.
     */
    private static Boolean mXposedCheckResult;
    private static long mSysInstallTime;
    private static long mAppInstallTime;
    private static LocaleInfo mLocaleInfo;
    private static String mUA;
    private static Boolean mQemu;

    /**
     * Return codes of getNetworkType; NOT_AVAILABLE is returned when there is no active network or
     * it is not available.
     */
    public static final int NET_TYPE_NOT_AVAILABLE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;
    public static final int NET_TYPE_UNKNOWN = 3;

    /**
     * Filled once by getLocalLocaleInfo; empty-string defaults mean script stays "" on releases
     * below API 21.
     */
    private static class LocaleInfo {
        String country = "";
        String language = "";
        String script = "";
    }

    /**
     * Reads the ANDROID_ID secure setting once; a null or empty answer is not cached, so the next
     * call queries again.
     */
    public static String getAndroidId(Context context) {
        if(TextUtils.isEmpty(mAndroidId)) {
            mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return mAndroidId;
    }

    /**
     * The permission check runs on every call, even when mImei is already cached, so losing the
     * permission makes later calls return "" as well.
     */
    public static String getDeviceId(Context context) {
        if(!EjoyPermissionHelper.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            LogUtil.w(TAG, "getDeviceId return empty, NO " + Manifest.permission.READ_PHONE_STATE);
            return "";
        }
        if(TextUtils.isEmpty(mImei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId can throw, for example a SecurityException; the catch logs it and
                // leaves mImei empty.
                mImei = tm.getDeviceId();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        // Turns a null answer into "" so callers get a non-null string; the empty value means the
        // next call retries.
        if(TextUtils.isEmpty(mImei)) {
            mImei = "";
        }
        return mImei;
    }

    /**
     * 获取内存大小，单位字节，系统给定的值可能与官方的不一样
     */
    public static long getTotalMemory(Context ctx) {
        if(0 == mTotalMemory) {
            try {
                // API 16 and later use MemoryInfo.totalMem; older releases parse the first line of
                // /proc/meminfo instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityManager activityManager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo =new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    mTotalMemory = memoryInfo.totalMem;
                }
                else {
                    String str1 = "/proc/meminfo"; // 系统内存信息文件
                    String str2;
                    String[] arrayOfString;

                    FileReader localFileReader = new FileReader(str1);
                    BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
                    str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统内存大小

                    // A line such as "MemTotal:   2048000 kB" splits into ["MemTotal:", "2048000",
                    // "kB"]; index 1 is kilobytes, and multiplying by 1024L in long arithmetic
                    // gives 2097152000 bytes without int overflow.
                    arrayOfString = str2.split("\\s+");
                    mTotalMemory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
                    localBufferedReader.close();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        return mTotalMemory;
    }

    /**
     * 获取系统内部存储大小
     */
    public static long getInternalStorageSize() {
        // Total bytes of the data partition as block size times block count, multiplied as longs,
        // e.g. 4096 * 15000000 = 61440000000.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        return blockSize * blockCount;
    }

    /**
     * 判断SdCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    private static boolean isSDCardMouted() {
        // Both the mounted state and a writable root are required; a read-only mount counts as
        // absent, so both external size methods then return 0.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Environment
                .getExternalStorageDirectory().canWrite()) {
            return true;
        }

        return false;
    }

    /**
     * 获取系统可用的内部存储大小
     */
    public static long getAvailableInternalStorageSize() {
        // Counts only blocks available to applications, so the result can be smaller than the raw
        // free space.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取SDCard的总容量
     */
    public static long getExternalStorageSize() {
        if (!isSDCardMouted()) {
            return 0;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        return blockSize * blockCount;
    }

    /**
     * 获取SDCard的可用容量
     */
    public static long getAvailableExternalStorageSize() {
        if (!isSDCardMouted()) {
            return 0;
        }

        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;
    }

    /**
     * Zero means unmeasured; if no display is found the fields stay 0 and each call measures
     * again.
     */
    public static int getScreenWidth(Context ctx) {
        if(0 == mScreenWidth) {
            getScreenWidthHeight(ctx);
        }
        return mScreenWidth;
    }

    public static int getScreenHeight(Context ctx) {
        if(0 == mScreenHeight) {
            getScreenWidthHeight(ctx);
        }
        return mScreenHeight;
    }

    /**
     * The float cache is compared with 0, so a density is read from the display metrics only on
     * the first call.
     */
    public static float getDensity(Context ctx) {
        if(0 == mDensity) {
            Resources res = ctx.getResources();
            mDensity = res.getDisplayMetrics().density;
        }
        return mDensity;
    }

    /**
     * Status codes belong to this class, not to BatteryManager; the no-argument constructor leaves
     * level 100, scale 100 and STATUS_BATTER_FULL, which getBatteryInfo keeps when the query fails
     * or no case matches.
     */
    public static class BatteryInfo {
        public static final int STATUS_BATTERY_UNKNOWN = 0;
        public static final int STATUS_BATTERY_NO_CHARGE = 1;
        public static final int STATUS_BATTER_CHARGING = 2;
        public static final int STATUS_BATTER_FULL = 3;

        public int level = 100;
        public int scale = 100;
        public int status = STATUS_BATTER_FULL;

        public BatteryInfo(int level, int scale, int status) {
            this.level = level;
            this.scale = scale;
            this.status = status;
        }

        public BatteryInfo() {}
    }

    public static BatteryInfo getBatteryInfo() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // broadcast without keeping a receiver; a null result makes getIntExtra throw, and the
        // catch leaves the defaults in place. The FenveVio instance must already hold a context.
        Intent batteryStatus = FenveVio.getInstance().getCtx().registerReceiver(null, ifilter);
        BatteryInfo localBatteryInfo = new BatteryInfo();
        try {
            // Missing extras give -1; level divided by scale gives the charge fraction, e.g. 45 of
            // 100.
            localBatteryInfo.level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            localBatteryInfo.scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // BatteryManager status 2 (charging) maps to charging, 3 (discharging) and 4 (not
            // charging) to NO_CHARGE, 1 to unknown; a missing extra defaults to 4, and 5 (full)
            // has no case, so the default FULL status stays.
            switch (batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 4)) {
                case 3:
                case 4:
                    localBatteryInfo.status = BatteryInfo.STATUS_BATTERY_NO_CHARGE;
                    break;
                case 1:
                    localBatteryInfo.status = BatteryInfo.STATUS_BATTERY_UNKNOWN;
                    break;
                case 2:
                    localBatteryInfo.status = BatteryInfo.STATUS_BATTER_CHARGING;
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return localBatteryInfo;
    }
    public static int getNetworkType(Context context) {
        // Any active type other than WiFi or mobile, such as ethernet, yields NET_TYPE_UNKNOWN.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        int netType = NET_TYPE_NOT_AVAILABLE;
        if((info != null) && info.isAvailable()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI: {
                    netType = NET_TYPE_WIFI;
                    break;
                }
                case ConnectivityManager.TYPE_MOBILE: {
                    netType = NET_TYPE_MOBILE;
                    break;
                }
                default: {
                    netType = NET_TYPE_UNKNOWN;
                    break;
                }
            }
        }
        return netType;
    }
    public static String getNetworkTypeName(Context context) {
        // Delegates to NetworkUtil, whose classification is separate from the NET_TYPE codes
        // above.
        return NetworkUtil.getNetworkType(context).getName();
    }

    /**
     * Each of the three app getters reloads all three fields through getAppDetail when its own
     * field is unset; a versionCode of 0 or a null versionName causes a reload on every call.
     */
    public static String getAppName(Context ctx) {
        if(TextUtils.isEmpty(mAppName)) {
            getAppDetail(ctx);
        }
        return mAppName;
    }
    public static int getAppVersionCode(Context ctx) {
        if(0 == mAppVersionCode) {
            getAppDetail(ctx);
        }
        return mAppVersionCode;
    }
    public static String getAppVersionName(Context ctx) {
        if(TextUtils.isEmpty(mAppVersionName)) {
            getAppDetail(ctx);
        }
        return mAppVersionName;
    }

    public static long getBootTime() {
        if(0 == mBootTime) {
            // Wall-clock now minus time since boot, e.g. 5000000 ms minus 1200000 ms elapsed gives
            // 3800000; cached, so later clock changes do not move it.
            mBootTime = System.currentTimeMillis() -  SystemClock.elapsedRealtime();
        }
        return mBootTime;
    }

    /**
     * Every CPU getter calls this first so mCpuInfo is loaded from CpuUtil before its fields are
     * read.
     */
    private static void checkCpuInfo() {
        if(null == mCpuInfo) {
            mCpuInfo = CpuUtil.getFullCpuInfo();
        }
    }

    public static String getFullCpuInfo() {
        checkCpuInfo();
        StringBuilder sb = new StringBuilder();
        // Output is "abi: " plus the ABI and a newline, followed by the hardware line only when
        // that is non-empty.
        sb.append("abi: ").append(mCpuInfo.abi).append("\n");
        if(!TextUtils.isEmpty(mCpuInfo.hardware)) {
            sb.append(mCpuInfo.hardware).append("\n");
        }
        return sb.toString();
    }
    public static String getCpuModel() {
        checkCpuInfo();
        return mCpuInfo.model;
    }
    public static long getCPUMaxFreqKHz() {
        checkCpuInfo();
        return mCpuInfo.maxFreq;
    }

    public static boolean getAccessStatus(Context ctx) {
        boolean status = false;
        try {
            // A missing setting defaults to 0; any positive value counts as enabled, and an
            // exception yields false.
            int accEnabled = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            status = accEnabled > 0;
        }catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * True when either directory exists under the external storage root; false when neither exists
     * or the root path is empty.
     */
    public static boolean checkParamMod() {
        boolean result = false;
        if(!TextUtils.isEmpty(S_SDCARD_PATH)) {
            File bigeyeDir = new File(S_SDCARD_PATH + S_ANJIAN);
            File aitpDir = new File(S_SDCARD_PATH + S_JIANBING);
            result = bigeyeDir.exists() || aitpDir.exists();
        }
        return result;
    }

    /**
     * Probes stop at the first existing path, and the outcome, true or false, is cached in mQemu.
     */
    public static boolean isQemu(){
        if(mQemu != null) {
            return mQemu;
        }
        for(String qemu : QEMU_FILES) {
            File fqemu = new File(qemu);
            if(fqemu.exists()){
                mQemu = true;
                return true;
            }
        }
        mQemu = false;
        return mQemu;
    }


    public static boolean getADBStatus(Context context) {
        boolean adbEnabled = false;
        try {
            // Below API 17 the setting is not read and the result stays false.
            if(Build.VERSION.SDK_INT>= 17) {
                adbEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
            }
        }catch (Exception e) {
            // ignore
        }
        return adbEnabled;
    }

    /**
     * lastUpdateTime equals the first install time until the app is updated, after which it holds
     * the update time; a zero result is retried on the next call.
     */
    public static long getCurrentAppInstallTime(Context ctx) {
        if(mAppInstallTime == 0) {
            PackageInfo packageInfo;
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName() , PackageManager.GET_PERMISSIONS);
                    mAppInstallTime = packageInfo.lastUpdateTime;
                }
            }
            catch (Exception e) {
                LogUtil.e(TAG, "get app install time failed:" + e.getMessage());
            }
        }
        return mAppInstallTime;
    }

    /**
     * On the main thread the user agent is computed and returned at once. From other threads the
     * work is posted to the main looper and the current mUA is returned immediately, which is null
     * until a posted task has run.
     */
    public static String getUserAgent(final Context ctx) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mUA = getUserAgentSync(ctx);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mUA = getUserAgentSync(ctx);
                }
            });
        }

        return mUA;
    }

    /**
     * 最好在主线程同步调用， 其它线程调用返回可能为UA可能为空null
     *
     * @param context  context
     * @return  UserAgent
     */
    public static String getUserAgentSync(Context context) {
        String ua;
        // Below KitKat a throwaway WebView is built, which needs the main thread; from API 19 the
        // static default is used, and any Throwable is replaced by a fixed placeholder string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ua = new WebView(context).getSettings().getUserAgentString();
        } else {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                e.printStackTrace();
                ua = "Android webview exception";
            }
        }
        return ua;
    }

    public static boolean isXposedInstall() {
        if(null == mXposedCheckResult) {
            // The file check runs first and the class load only when it finds nothing; the
            // combined result is cached, including false.
            mXposedCheckResult = judgeXposedInstalledByFile() || judgeXposedInstalledByClass();
        }
        return mXposedCheckResult;
    }
    public static long getSysInstallTime(Context ctx) {
        if(mSysInstallTime == 0) {
            PackageInfo packageInfo;
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    PackageManager manager = ctx.getPackageManager();
                    // If either package is missing, getPackageInfo throws before the assignment,
                    // so the cache stays 0 and the next call retries.
                    packageInfo = manager.getPackageInfo(S_PACKAGE_PHONE , PackageManager.GET_PERMISSIONS);
                    long phoneInstallTime = packageInfo.lastUpdateTime;
                    packageInfo = manager.getPackageInfo(S_PACKAGE_BROWSER, PackageManager.GET_PERMISSIONS);
                    long browserTime = packageInfo.lastUpdateTime;
                    // Keeps the later of the two times, e.g. phone 1000 and browser 2500 give
                    // 2500.
                    phoneInstallTime = browserTime > phoneInstallTime ? browserTime : phoneInstallTime;
                    mSysInstallTime = phoneInstallTime;
                }
            }catch (Exception e) {
                // ignore
            }
        }
        return mSysInstallTime;
    }

    public static String getWifiSSID(Context ctx) {
        String wifiSSID = "";
        try {
            WifiManager mgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // The returned SSID may be wrapped in double quotes; "" is returned only when the
            // query throws.
            wifiSSID = mgr.getConnectionInfo().getSSID();
        }catch (Exception e) {
            // ignore
        }
        return wifiSSID;
    }
    public static String getCpuID() {
        // Reads the ro.hardware system property, falling back to "0" when it cannot be read.
        return getSystemProperty("ro.hardware", "0");
    }
    public static int getNumCores() {
        checkCpuInfo();
        return mCpuInfo.cores;
    }

    public static String getWifiSpeed(Context ctx) {
        String wifiSpeed = "-1";
        try {
            WifiManager mgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Link speed in Mbps turned into a string; "-1" remains only when the query throws.
            int speed = mgr.getConnectionInfo().getLinkSpeed();
            wifiSpeed = Integer.toString(speed);
        }catch (Exception e) {
            // ignore
        }
        return wifiSpeed;
    }
    public static String getDSChannelId(Context ctx) {
        try{
            // The target class is looked up by name and its static method invoked with a null
            // receiver; a null return becomes the string "null" through String.valueOf, and the
            // four listed reflection failures are logged and yield "".
            Class<?> ftgClass = Class.forName("cn.dallevan.export.FTGameSdk");
            Method gcMethod = ftgClass.getMethod("getChannelId", Context.class);
            Object cid = gcMethod.invoke(null, ctx);
            return String.valueOf(cid);
        }catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getDSChannelId failed ClassNotFoundException:" + e.getMessage());
        }catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "getDSChannelId failed NoSuchMethodException:" + e.getMessage());
        }catch (IllegalAccessException e) {
            LogUtil.e(TAG, "getDSChannelId failed IllegalAccessException:" + e.getMessage());
        }catch (InvocationTargetException e) {
            LogUtil.e(TAG, "getDSChannelId failed InvocationTargetException:" + e.getMessage());
        }

        return "";
    }
    public static String getDSSubChannelId(Context ctx) {
        String subCid = "";
        try{
            // Same reflective pattern as getDSChannelId for the sub-channel, with the elapsed
            // milliseconds of the lookup and call logged on success.
            long t = System.currentTimeMillis();
            Class<?> ftgClass = Class.forName("cn.dallevan.export.FTGameSdk");
            Method gscMethod = ftgClass.getMethod("getSubChannelId", Context.class);
            Object subcid = gscMethod.invoke(null, ctx);
            subCid = String.valueOf(subcid);
            LogUtil.i(TAG, "getDSSubChannelId cost=" + (System.currentTimeMillis() - t));
        }catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed ClassNotFoundException:" + e.getMessage());
        }catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed NoSuchMethodException:" + e.getMessage());
        }catch (IllegalAccessException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed IllegalAccessException:" + e.getMessage());
        }catch (InvocationTargetException e) {
            LogUtil.e(TAG, "getDSSubChannelId failed InvocationTargetException:" + e.getMessage());
        }
        return subCid;
    }

    // private
    private static String getSystemProperty(String key, String defaultValue){
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class );
            // Calls the static get(key, default) through reflection; the receiver argument is
            // ignored for static methods, and any failure leaves defaultValue.
            value = (String)(get.invoke(c, key, defaultValue ));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            /* ignore */
        }
        return value;
    }
    /**
     * True when either marker path exists under the external storage root; an empty root path or
     * an exception gives false.
     */
    private static Boolean judgeXposedInstalledByFile() {
        boolean retCode =false;
        try{
            if(!TextUtils.isEmpty(S_SDCARD_PATH)) {
                String path1 = S_SDCARD_PATH + S_XP_PATH1;
                String path2 = S_SDCARD_PATH + S_XP_PATH2;
                File f1 = new File(path1);
                File f2 = new File(path2);
                boolean b1 = f1.exists();
                boolean b2 = f2.exists();
                retCode = b1 || b2;
            }
        }catch (Exception e) { /* ignore */
        }
        return retCode;
    }
    private static boolean judgeXposedInstalledByClass() {
        // Starts true and is cleared when loading through the system class loader or instantiating
        // the class throws; newInstance either returns an object or throws, so the null check does
        // not clear it on its own.
        boolean hasXposedClass = true;
        try {
            Class cls = ClassLoader.getSystemClassLoader().loadClass(S_XP_CLASS);
            Object xpObj = cls.newInstance();
            if(null == xpObj) {
                hasXposedClass=false;
            }
        }catch (Exception e) { hasXposedClass =false; }
        return hasXposedClass;
    }

    /**
     * Checks run from cheapest to costliest and stop at the first positive; nothing is cached, so
     * the shell check runs on every call where the first two fail.
     */
    public static boolean isDeviceRooted() {
        if(checkRootMethod1()) {
            return true;
        }
        if(checkRootMethod2()) {
            return true;
        }
        if(checkRootMethod3()) {
            return true;
        }
        return false;
    }
    private static boolean checkRootMethod1(){
        String buildTags = Build.TAGS;
        // Build tags containing "test-keys" mean the system image was signed with test keys rather
        // than release keys.
        if(buildTags != null && buildTags.contains("test-keys")){
            return true;
        }
        return false;
    }
    private static boolean checkRootMethod2(){
        try{
            File file = new File("/system/app/Superuser.apk");
            if(file.exists()){
                return true;
            }
        } catch (Exception e) { /* ignore */}
        return false;
    }
    private static boolean checkRootMethod3(){
        // Counts as rooted when ExecShell returns any non-null result for its su check command.
        return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }

    private static void getAppDetail(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo;
        try{
            // The three fields are set in order, so an exception after the label lookup leaves the
            // name updated and the version fields as they were.
            packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mAppName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            mAppVersionCode = packageInfo.versionCode;
            mAppVersionName = packageInfo.versionName;
        }catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private static void getScreenWidthHeight(Context ctx) {
        Display display = getDisplay(ctx);
        Point point = new Point();
        if(null != display) {
            // getSize reports the area available to the app, which can exclude system decorations,
            // so the height can be smaller than the physical panel.
            display.getSize(point);
            mScreenWidth = point.x;
            mScreenHeight = point.y;
        }
    }
    private static Display getDisplay(Context ctx) {
        WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        if(null == windowManager) {
            return null;
        }
        return windowManager.getDefaultDisplay();
    }

    public static String getTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // Short standard-time name such as "GMT+08:00"; the replace turns the localized Chinese
        // label into "GMT", and the result is logged at warn level on each call.
        String timeZoneName = zone.getDisplayName(false, TimeZone.SHORT);
        if(!TextUtils.isEmpty(timeZoneName)) {
            timeZoneName = timeZoneName.replace("格林尼治标准时间", "GMT");
        }
        Log.w(TAG, "timeZone=" + timeZoneName);
        return timeZoneName;
    }

    private static LocaleInfo getLocalLocaleInfo(Context context) {
        // Filled on the first call and kept, so a later change of the system language is not
        // reflected while the process lives.
        if(mLocaleInfo == null) {
            mLocaleInfo = new LocaleInfo();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and later the first entry of the default LocaleList is used; earlier
                // releases read the configuration locale.
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            mLocaleInfo.country = locale.getCountry();
            mLocaleInfo.language = locale.getLanguage();
            if (Build.VERSION.SDK_INT >= 21) {
                mLocaleInfo.script = locale.getScript();
            }
        }
        return mLocaleInfo;
    }
    /**
     * 返回地区, 如 美国-US
     *
     * @param context context
     * @return 返回地区, 如 US/CN
     */
    public static String getCountry(Context context) {
        return getLocalLocaleInfo(context).country;
    }

    /**
     * 返回语言, 如 中文-zh
     *
     * @param context context
     * @return 返回语言, 如 zh/en
     */
    public static String getLanguage(Context context) {
        return getLocalLocaleInfo(context).language;
    }

    public static String getScript(Context context) {
        return getLocalLocaleInfo(context).script;
    }

    public static boolean hasPkgInstalled(Context ctx, String packageName) {
        boolean isInstalled = false;
        try{
            // An absent package makes getPackageInfo throw NameNotFoundException, which is logged,
            // and the method returns false.
            PackageInfo packageInfo= ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            if(null != packageInfo) { isInstalled = true; }
        }catch (Exception e) {
            LogUtil.e(TAG,"hasPkgInstalled exception:" + e.getMessage());
        }
        return isInstalled;
    }
}
