/*
 * Gathers device facts for an Android app (identifiers, CPU core count, frequency and
 * architecture, memory and storage sizes, screen diagonal) and shows or hides the navigation bar.
 * Most getters work out a value once, keep it in a static field next to a "has init" flag and
 * return that stored value on later calls. Failures are mostly reported through Should.fail and
 * leave a default in place, so callers get "", 0 or a fixed string rather than an exception.
 * Context-based lookups read sContext, which is set when the class loads, replaced by initialize
 * and cleared by destroy.
 */
package com.brinovio.common.util.device;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinovio.common.util.ContextManager;
import com.brinovio.common.util.Should;
import com.brinovio.common.util.io.IOUtils;
import com.brinovio.common.util.reflect.ReflectionHelper;
import com.brinovio.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every member is static, so the cached values are shared by the whole process and live until it
 * ends; only destroy touches shared state after the first computation, and it clears just the
 * context.
 */
public class HardwareUtil {

    private static final boolean DEBUG = false;
    private static final String TAG = "HardwareUtil";

    /**
     * Each sHasInit* flag pairs with the value field below it: once the flag is true, the getter
     * returns the stored value without reading the system again.
     */
    private static boolean sHasInitCpuArch = false;
    private static boolean sHasInitTotalMemory = false;
    private static boolean sHasInitDeviceSize = false;
    private static String sCpuArch = "";
    private static long sTotalMemory = 0;
    private static double sDeviceSize = 0;

    /**
     * Largest gap, in inches, allowed between the two screen-size estimates in getDeviceSize
     * before the XY-DPI estimate is rejected.
     */
    private static final double COMPUTE_SCREENSIZE_DIFF_LIMIT = 0.5;
    private static boolean sHasInitMaxCpuFrequence = false;
    /**
     * -1 means no frequency has been read yet; getMaxCpuFrequence turns any value still negative
     * into 0 before storing it for good.
     */
    private static int sMaxCpuFrequence = -1;
    private static final String CPU_INFO_MAX_FREQ_FILE_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    /**
     * First line of this file is parsed by getTotalMemory; getFreeMemory reads the same path
     * through a literal.
     */
    private static final String MEMORY_INFO_PATH = "/proc/meminfo";
    /**
     * Tags searched in /proc/self/status by getOcupiedMemory; the values next to them are in kB.
     */
    private static final String MEMORY_INFO_TAG_VM_RSS = "VmRSS:";
    private static final String MEMORY_INFO_TAG_VM_DATA = "VmData:";
    private static final String MEMORY_OCUPIED_INFO_PATH = "/proc/self/status";

    /**
     * Filled by findIfSupportNavigationBar the first time either navigation-bar method runs;
     * sHasCheckSupportNavitationBar stops it from running again.
     */
    private static boolean sSupportNavitationBar;
    private static boolean sHasCheckSupportNavitationBar = false;
    /**
     * Entries are matched as substrings of Build.MODEL, case-sensitive, by
     * isInSupportNaviBarBlackList.
     */
    private static final String[] SUPPORT_NAVI_BAR_BLACKLIST = { "m2 note" };

    /**
     * These three are filled together by initCpuInfo from /proc/cpuinfo; they stay "" until a
     * parse succeeds and may become null when a key is absent.
     */
    private static String sCpuInfoArch = "";
    private static String sCpuInfoVfp = "";
    private static String sCpuArchit = "";

    /**
     * Starts at 1 so a failed directory listing still reports one core.
     */
    private static int sCpuCoreCount = 1;
    private static boolean sHasInitCpuCoreCount;
    private static final String CPU_INFO_CORE_COUNT_FILE_PATH = "/sys/devices/system/cpu/";

    /**
     * Same bit values as the View.SYSTEM_UI_FLAG_* constants of the same names; they are OR-ed
     * into one int and passed to setSystemUiVisibility through reflection.
     */
    public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    public static final int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
    public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    public static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

    /**
     * Nothing in this class sets sHasInitIMEI to true, so getIMEI caches through the emptiness of
     * sIMEI instead.
     */
    private static boolean sHasInitIMEI = false;
    private static String sIMEI = "";

    private static String sMacAddress = "";
    private static String sAndroidId = "";
    private static boolean sHasInitMacAddress = false;
    private static boolean sHasInitedAndroidId = false;

    /**
     * Assigned when the class loads; initialize can replace it and destroy sets it to null.
     */
    private static Context sContext = ContextManager.getApplicationContext();

    /**
     * Stores the application context so a passed Activity is not held by the static field; a null
     * argument is ignored and the previous context is kept.
     */
    public static void initialize(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
    }

    /**
     * After this, every getter that calls checkIfContextInitialized throws until initialize is
     * called again.
     */
    public static void destroy() {
        sContext = null;
    }

    /**
     * Guard used by getAndroidId, getMacAddress, getIMEI and getDeviceSize; getImsi, getSimNo and
     * getMcc do not call it and handle a missing context in their own ways.
     */
    private static void checkIfContextInitialized() {
        if (sContext == null) {
            throw new RuntimeException(
                    "context has not been initialized! You MUST call this only after initialize() is invoked.");
        }
    }

    public static String getAndroidId() {
        checkIfContextInitialized();
        // The flag is set even when the lookup failed, so a failed first lookup leaves "" cached
        // for the rest of the process.
        if (sHasInitedAndroidId) {
            return sAndroidId;
        }
        try {
            sAndroidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Should.fail(e.toString());
        }
        if (sAndroidId == null) {
            sAndroidId = "";
        }
        sHasInitedAndroidId = true;
        return sAndroidId;
    }

    /**
     * Takes the first three characters of the subscriber ID from a TelephonyManager obtained
     * through ContextManager, not sContext; for an ID "310260000000000" it returns "310".
     */
    public static String getMcc() {
        try {
            TelephonyManager tm = (TelephonyManager) ContextManager.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imsi)) {
                // An ID shorter than three characters throws StringIndexOutOfBoundsException here,
                // which the catch below absorbs, so the method falls through to "460".
                return imsi.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "460";
    }

    public static String getMacAddress() {
        checkIfContextInitialized();
        // Unlike getAndroidId, only a non-empty address sets the flag below, so a null or empty
        // result is queried again on the next call.
        if (sHasInitMacAddress || sContext == null) {
            return sMacAddress;
        }
        try {
            WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            sMacAddress = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            Should.fail(e.toString());
        }
        if (sMacAddress == null) {
            sMacAddress = "";
        } else {
            if (!TextUtils.isEmpty(sMacAddress)) {
                sHasInitMacAddress = true;
            }
        }
        return sMacAddress;
    }

    /**
     * Picks one IPv4 or IPv6 address to report, skipping loopback and link-local ones, and returns
     * null when none qualify, no interfaces exist or enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return null;
            }
            NetworkInterface bestNetworkInterface = null;
            InetAddress bestInetAddress = null;
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                if (iface == null) {
                    continue;
                }
                Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();
                if (inetAddresses == null) {
                    continue;
                }
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress == null) {
                        continue;
                    }
                    if (inetAddress.isLoopbackAddress() || inetAddress.isLinkLocalAddress()) {
                        continue;
                    }
                    // The first qualifying address wins unless a later one comes from a preferred
                    // interface: a name containing "p2p" beats one without it, and a name
                    // containing "wlan" beats one containing neither.
                    if (bestInetAddress == null) {
                        bestNetworkInterface = iface;
                        bestInetAddress = inetAddress;
                    } else {
                        String curIfaceName = bestNetworkInterface.getName();
                        String newIfaceName = iface.getName();
                        // Example: addresses seen on rmnet0, then wlan0, then p2p0 end with p2p0,
                        // since wlan0 replaces rmnet0 and p2p0 replaces wlan0; a second address on
                        // the same interface never replaces the first because the names match.
                        if ((curIfaceName != null && !curIfaceName.contains("p2p") && newIfaceName != null
                                && newIfaceName.contains("p2p"))
                                || (curIfaceName != null && !curIfaceName.contains("wlan")
                                && !curIfaceName.contains("p2p") && newIfaceName != null
                                && newIfaceName.contains("wlan"))) {
                            bestNetworkInterface = iface;
                            bestInetAddress = inetAddress;
                        }
                    }
                }
            }
            if (bestInetAddress != null) {
                return bestInetAddress.getHostAddress();
            }
        } catch (SocketException e) {
            Should.fail(e.toString());
        }
        return null;
    }

    public static String getIMEI() {
        checkIfContextInitialized();
        if (sHasInitIMEI || sContext == null) {
            return sIMEI;
        }
        // A non-empty IMEI is kept across calls; a null or empty one is looked up again every
        // time.
        if (TextUtils.isEmpty(sIMEI)) {
            sIMEI = getIMEIInner();
        }
        return sIMEI;
    }

    /**
     * Does no context check: a null sContext raises a NullPointerException inside the try, which
     * is reported through Should.fail before null is returned.
     */
    public static String getIMEIInner() {
        String imei = null;
        try {
            TelephonyManager phoneMgr = (TelephonyManager) (sContext.getSystemService(Context.TELEPHONY_SERVICE));
            imei = phoneMgr.getDeviceId();
        } catch (Exception e) {
            Should.fail(e.toString());
        }
        return imei;
    }

    /**
     * Returns the four-letter string "null", not a null reference, when there is no context, no
     * manager or an empty ID; nothing is cached.
     */
    public static String getImsi() {
        if (sContext == null) {
            return "null";
        }
        String defaultImsi = "null";
        String imsi = null;
        if (sContext != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) sContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imsi = telephonyManager.getSubscriberId();
                }
            } catch (Exception e) {
                Should.fail(e.toString());
            }
        }
        return !TextUtils.isEmpty(imsi) ? imsi : defaultImsi;
    }

    public static String getSimNo() {
        // sContext is used before the try block, so a null context throws to the caller instead of
        // being absorbed; a null serial from the manager becomes "".
        TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simNo = "";
        try {
            simNo = telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (simNo == null) {
            simNo = "";
        }
        return simNo;
    }

    /**
     * Fixes the core count at 2 and marks it computed, so getCpuCoreCount and the per-core loop in
     * getMaxCpuFrequence skip the sysfs listing.
     */
    public static void mock() {
        sHasInitCpuCoreCount = true;
        sCpuCoreCount = 2;
    }

    /**
     * Counts the entries of /sys/devices/system/cpu whose whole name is "cpu" followed by digits;
     * cpu0 to cpu7 give 8, while entries such as "cpufreq" or "cpuidle" fail the full-string match
     * in Pattern.matches.
     */
    public static int getCpuCoreCount() {
        if (sHasInitCpuCoreCount) {
            return sCpuCoreCount;
        }
        try {
            final class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by one or more digits
                    try {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                    } catch (Throwable e) {
                        Should.fail(e.toString());
                        return false;
                    }
                    return false;
                }
            }
            // Private Class to display only CPU devices in the directory listing
            // Get directory containing CPU info
            File dir = new File(CPU_INFO_CORE_COUNT_FILE_PATH);
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // Return the number of cores (virtual CPU devices)
            if (files != null) {
                // A null listing (missing or unreadable directory) keeps the earlier value, which
                // defaults to 1.
                sCpuCoreCount = files.length;
            }
        } catch (Throwable e) {
            Should.fail(e.toString());
        }
        // The count is clamped to at least 1 and stored even after a failure, so the directory is
        // read at most once per process.
        if (sCpuCoreCount < 1) {
            sCpuCoreCount = 1;
        }
        sHasInitCpuCoreCount = true;
        return sCpuCoreCount;
    }

    /**
     * Reads cpuinfo_max_freq for each core index up to getCpuCoreCount and keeps the largest
     * value; these sysfs files give the frequency in kHz, and /proc/cpuinfo is consulted only when
     * no core file yields a number.
     */
    public static int getMaxCpuFrequence() {
        if (sHasInitMaxCpuFrequence) {
            return sMaxCpuFrequence;
        }
        try {
            String cpufreqStr = "";
            for (int i = 0; i < getCpuCoreCount(); i++) {
                cpufreqStr = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File f = new File(cpufreqStr);
                if (f.exists()) {
                    // Read the contents from the N0 file
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(f);
                    try {
                        // A single read of up to 128 bytes; the number is taken from the leading
                        // digits, so "1800000\n" yields "1800000" and the newline ends the scan.
                        stream.read(buffer);
                        int endIndex = 0;
                        // Trim the first number out of the byte buffer
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        // An empty or non-numeric file throws NumberFormatException, which the
                        // empty catch below skips so the next core is still tried.
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > sMaxCpuFrequence) {
                            sMaxCpuFrequence = freqBound;
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        stream.close();
                    }
                }
            }
            // Still -1 here means no core file gave a value; the fallback parses the "cpu MHz"
            // line and multiplies by 1000 to match the kHz unit of the sysfs files.
            if (sMaxCpuFrequence == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // When the key is not found parseFileForValue returns -1, giving -1000, which
                    // is not greater than -1, so the value stays -1 and becomes 0 below.
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000;
                    if (freqBound > sMaxCpuFrequence) {
                        sMaxCpuFrequence = freqBound;
                    }
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            // Return the default CPU frequency.
            sMaxCpuFrequence = -1;
        }
        if (sMaxCpuFrequence < 0) {
            sMaxCpuFrequence = 0;
        }
        sHasInitMaxCpuFrequence = true;
        return sMaxCpuFrequence;
    }

    /**
     * Set only after a full parse completes, so a failed read of /proc/cpuinfo is retried on the
     * next getter call.
     */
    private static boolean sHasInitCpuInfo = false;

    /**
     * Builds a key-to-value map from every non-empty "key : value" line; because split(":") keeps
     * only the second piece, text after a further colon is dropped, and a key repeated across
     * per-core blocks keeps its last value.
     */
    private static void initCpuInfo() {
        if (sHasInitCpuInfo) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            String line = null;
            Map<String, String> cpuInfos = new HashMap<String, String>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0) {
                    String[] lines = line.split(":");
                    if (lines.length > 1) {
                        cpuInfos.put(lines[0].trim(), lines[1].trim());

                    }
                }

            }
            String strModelName = cpuInfos.get("Processor");
            if(strModelName != null) {
                // Takes the text between the first "(" and the last ")", so "ARMv7 Processor rev
                // 10 (v7l)" gives "v7l"; without parentheses it builds "v" plus the "CPU
                // architecture" value, which is "vnull" when that key is also missing.
                int s = strModelName.indexOf("(");
                int e = strModelName.lastIndexOf(")");
                if (s > 0 && e > 0 && e - s > 0) {
                    sCpuInfoArch = strModelName.substring(s + 1, e);
                } else {
                    sCpuInfoArch = "v" + cpuInfos.get("CPU architecture");
                }
            }

            // Either value is null when /proc/cpuinfo lacks the key, and the getters return that
            // null.
            sCpuInfoVfp = cpuInfos.get("Features");
            sCpuArchit = cpuInfos.get("CPU part");
            sHasInitCpuInfo = true;
        } catch (Exception e) {
            Should.fail(e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Should.fail(e.toString());
                }
            }
        }
    }

    /**
     * This getter and the two below it run initCpuInfo lazily, so whichever is called first
     * triggers the single parse.
     */
    public static String getCpuInfoArch() {
        initCpuInfo();
        return sCpuInfoArch;
    }

    public static String getCpuInfoArchit() {
        initCpuInfo();
        return sCpuArchit;
    }

    public static String getCpuInfoVfp() {
        initCpuInfo();
        return sCpuInfoVfp;
    }

    /**
     * Outside API levels 14 to 16 the first line of "getprop ro.product.cpu.abi" is mapped: any
     * "x86" ABI to "x86", "armeabi-v7a" to "armv7"; any other ABI leaves sCpuArch empty so the
     * os.arch fallback below decides.
     */
    public static String getCpuArch() {
        if (sHasInitCpuArch) {
            return sCpuArch;
        }
        if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT > 16) {
            BufferedReader bufferedReader =null;
            try {
                String line = "";
                Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                line = bufferedReader.readLine();
                if (line != null && line.contains("x86")) {
                    sCpuArch = "x86";
                } else {
                    if (line != null && line.contains("armeabi-v7a")) {
                        sCpuArch = "armv7";
                    }
                }
            } catch (Throwable e) {
                Should.fail(e.toString());
            } finally {
                IOUtils.safeClose(bufferedReader);
            }
        }
        if (TextUtils.isEmpty(sCpuArch)) {
            try {
                // If the property is null, toLowerCase throws, Should.fail reports it and sCpuArch
                // keeps its earlier value; an "i686" value is folded into "x86".
                sCpuArch = System.getProperty("os.arch").toLowerCase();
                if (sCpuArch != null ) {
                    if(sCpuArch.contains("i686")) {
                        sCpuArch = "x86";
                    }

                }
            } catch (Throwable e) {
                Should.fail(e.toString());
            }
        }
        // The result is cached even when empty, so both lookups run at most once.
        if (sCpuArch == null) {
            sCpuArch = "";
        }
        sHasInitCpuArch = true;
        return sCpuArch;
    }

    /**
     * Only the first line of /proc/meminfo is parsed: "MemTotal:   3801236 kB" splits on
     * whitespace into "MemTotal:", "3801236", "kB", giving 3801236, a kB figure returned without
     * conversion.
     */
    public static long getTotalMemory() {
        if (sHasInitTotalMemory) {
            return sTotalMemory;
        }
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(MEMORY_INFO_PATH);
            bufferedReader = new BufferedReader(fileReader, 8 * 1024);
            String line = bufferedReader.readLine();
            if (line != null) {
                String[] tmpArray = line.split("\\s+");
                if (tmpArray != null && tmpArray.length > 1 && tmpArray[1] != null) {
                    sTotalMemory = Long.parseLong(tmpArray[1].trim());
                }
            }
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            Should.fail(e.toString());
        } finally {
            IOUtils.safeClose(bufferedReader);
            IOUtils.safeClose(fileReader);
        }
        // The value is stored and flagged even when parsing failed, leaving 0 cached.
        if (sTotalMemory < 0) {
            sTotalMemory = 0;
        }
        sHasInitTotalMemory = true;
        return sTotalMemory;
    }

    /**
     * Sums the MemFree, Buffers and Cached values (kB) found in the first 1024 bytes of
     * /proc/meminfo; with 200000, 10000 and 300000 the result is 510000. Nothing is cached, since
     * free memory changes.
     */
    public static int getFreeMemory() {
        FileInputStream is = null;
        int size = 0;
        try {
            final int BUFFER = 1024;
            File file = new File("/proc/meminfo");
            if (!file.exists()) {
                return 0;
            }
            byte[] buffer = new byte[BUFFER];
            is = new FileInputStream(file);
            int len = is.read(buffer);
            // Keeps len within the buffer; a read of -1 at end of stream makes the index below
            // negative, and the resulting exception is caught so 0 is returned.
            len = len < BUFFER ? len : BUFFER;
            buffer[len - 1] = 0; // \0表示字符串结尾
            String str = new String(buffer);
            size += getMemorySizeFromMemInfo(str, "MemFree:");
            size += getMemorySizeFromMemInfo(str, "Buffers:");
            size += getMemorySizeFromMemInfo(str, "Cached:");
        } catch (Throwable e) {
            Should.fail(e.toString());
        } finally {
            IOUtils.safeClose(is);
        }
        // On failure, whatever was summed before the error is returned
        return size >= 0 ? size : 0;
    }
    // 从/proc/meminfo信息里面提取出memory的信息
    private static int getMemorySizeFromMemInfo(String memInfo, String title) {
        // Parses the text between the end of the first occurrence of title and the next "kB";
        // "MemFree:   123456 kB" gives 123456, and an absent title gives 0. A non-numeric slice
        // throws NumberFormatException to the caller.
        if (StringUtils.isEmpty(memInfo) || StringUtils.isEmpty(title)) {
            return 0;
        }
        int pos = memInfo.indexOf(title);
        int ret = 0;
        if (pos >= 0) {
            int startPos = pos + title.length();
            int endPos = memInfo.indexOf("kB", startPos);
            if (endPos >= 0) {
                ret = Integer.parseInt(memInfo.substring(startPos, endPos).trim());
            }
        }
        return ret;
    }

    /**
     * Resident memory of this process in kB, read from /proc/self/status on every call.
     */
    public static int getOcupiedRssMemory() {
        return getOcupiedMemory(MEMORY_INFO_TAG_VM_RSS);
    }

    /**
     * Data segment size of this process in kB, read from /proc/self/status on every call.
     */
    public static int getOcupiedDataMemory() {
        return getOcupiedMemory(MEMORY_INFO_TAG_VM_DATA);
    }

    /**
     * Runtime.totalMemory is the heap size currently reserved by the VM in bytes; below API 9 the
     * allocated native heap is added, and nothing is cached.
     */
    public static long getJavaHeapSize() {
        long javaSize = 0;
        if (Build.VERSION.SDK_INT >= 9) {
            javaSize = Runtime.getRuntime().totalMemory();
        } else {
            javaSize = Runtime.getRuntime().totalMemory() + Debug.getNativeHeapAllocatedSize();
        }
        return javaSize;
    }

    /**
     * Estimates the screen diagonal in inches two ways and caches the result; e.g. 1080x1920 at
     * densityDpi 480 gives 2202.9 px / 480 = 4.59, while xdpi = ydpi = 401 gives sqrt(2.693² +
     * 4.788²) = 5.49; the gap of 0.9 exceeds 0.5, so 4.59 is kept.
     */
    public static double getDeviceSize() {
        checkIfContextInitialized();
        if (sHasInitDeviceSize || sContext == null) {
            return sDeviceSize;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) (sContext.getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Snap pixel values close to 1280 to 1280
        int screenWidth = guessSolutionValue(displayMetrics.widthPixels);
        int screenHeight = guessSolutionValue(displayMetrics.heightPixels);
        double size = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
        float densityDpi = displayMetrics.densityDpi;// 屏幕的DPI
        float xdpi = displayMetrics.xdpi; // 屏幕X方向的DPI
        float ydpi = displayMetrics.ydpi; // 屏幕Y方向的DPI

        double screenSizeFromDpi = 0, screenSizeFromXYDpi = 0;
        // A zero DPI leaves its estimate at 0; a zero xdpi or ydpi therefore usually makes the gap
        // exceed the limit, so the density-DPI estimate is used.
        if (densityDpi != 0) {
            screenSizeFromDpi = size / densityDpi;
        }
        if (xdpi != 0 && ydpi != 0) {
            double xDeviceSize = screenWidth / xdpi;
            double yDeviceSize = screenHeight / ydpi;
            screenSizeFromXYDpi = Math.sqrt(xDeviceSize * xDeviceSize + yDeviceSize * yDeviceSize);
        }
        // The XY-DPI estimate is preferred whenever the two agree to within
        // COMPUTE_SCREENSIZE_DIFF_LIMIT.
        if (Math.abs(screenSizeFromXYDpi - screenSizeFromDpi) <= COMPUTE_SCREENSIZE_DIFF_LIMIT) {
            sDeviceSize = screenSizeFromXYDpi;
        } else {
            // Results differ too much: use the density DPI based size
            sDeviceSize = screenSizeFromDpi;
        }
        sHasInitDeviceSize = true;
        Log.i("HardwareUtil", "Jordan_getDeviceSize(): " + sDeviceSize + " inches");
        return sDeviceSize;
    }

    /**
     * Shortens the architecture from getCpuArch: "armv7" or "armv7l" becomes "arm7", likewise for
     * v6 and v5; "x86", "i686" and "mips" map to themselves, and anything else such as "aarch64"
     * is returned unchanged.
     */
    public static String getCpuArchPrefix() {
        String arch = getCpuArch();
        String archType = arch;
        if (arch.startsWith("armv7")) {
            archType = "arm7";
        } else if (arch.startsWith("armv6")) {
            archType = "arm6";
        } else if (arch.startsWith("armv5")) {
            archType = "arm5";
        } else if ("x86".equals(arch) || "i686".equals(arch)) {
            archType = "x86";
        } else if ("mips".equals(arch)) {
            archType = "mips";
        }
        return archType;
    }

    /**
     * Widths or heights from 1180 to 1280 inclusive snap to 1280, so 1184 becomes 1280 while 1179
     * and 1300 are unchanged.
     */
    private static int guessSolutionValue(int value) {
        if (value >= 1180 && value <= 1280) {
            value = 1280;
        }
        return value;
    }

    /**
     * Reads up to 999 bytes of /proc/self/status, finds the tag and parses the number that ends at
     * the next "kB"; a missing file, missing tag or parse error gives 0.
     */
    private static int getOcupiedMemory(String memInfoTag) {
        if (TextUtils.isEmpty(memInfoTag)) {
            return 0;
        }
        FileInputStream is = null;
        int size = 0;
        try {
            File file = new File(MEMORY_OCUPIED_INFO_PATH);
            if (!file.exists()) {
                return 0;
            }
            final int BUFFER = 1000;
            byte[] buffer = new byte[BUFFER];
            is = new FileInputStream(file);
            int len = is.read(buffer);
            // Caps len at 999 so the terminating zero written at buffer[len] stays inside the
            // 1000-byte array.
            len = len < BUFFER ? len : BUFFER - 1;
            buffer[len] = 0; // \0表示字符串结尾
            String str = new String(buffer);
            int pos = str.indexOf(memInfoTag);
            if (pos >= 0) {
                // Skip a fixed 7 characters past the start of the tag
                int startPos = pos + 7;
                int endPos = str.indexOf("kB", startPos);
                if (endPos >= 0) {
                    size = Integer.parseInt(str.substring(startPos, endPos).trim());
                }
            }
        } catch (Throwable e) {
            Should.fail(e.toString());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
        }
        return size;
    }

    /**
     * Reads one 1024-byte chunk and looks for textToMatch at the start of the chunk or right after
     * a newline; on a full match the index of its last character goes to extractValue, otherwise
     * -1 is returned.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') {
                        i++;
                    }
                    for (int j = i, k = 0; j < length; j++, k++) {
                        // Stops comparing at the first differing byte, so a line matching only a
                        // prefix of the key is skipped.
                        if (buffer[j] != textToMatch.charAt(k)) {
                            break;
                        }
                        if (k == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Scans forward from pointer, within the current line, to the first run of digits and parses
     * it; "cpu MHz : 1996.800" gives 1996 because the '.' ends the run, and a newline or buffer
     * end before any digit gives -1.
     */
    private static int extractValue(byte[] buffer, int pointer) {
        while (pointer < buffer.length && buffer[pointer] != '\n') {
            if (Character.isDigit(buffer[pointer])) {
                int start = pointer;
                pointer++;
                while (pointer < buffer.length && Character.isDigit(buffer[pointer])) {
                    pointer++;
                }
                // Uses the String constructor with a high byte of 0, so each byte maps to the char
                // of the same value; a run too long for an int throws NumberFormatException, which
                // parseFileForValue turns into -1.
                return Integer.parseInt(new String(buffer, 0, start, pointer - start));
            }
            pointer++;
        }
        return -1;
    }

    /**
     * Returns true as soon as a file named su exists at either path, checked in this order.
     */
    public static boolean hasRoot() {
        File file = new File("system/bin/su");
        if (file.exists()) {
            return true;
        }
        file = new File("system/xbin/su");
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only or removed reports false.
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Bytes available on the data partition, counted as available blocks times block size;
     * 1,000,000 blocks of 4096 bytes give 4,096,000,000.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long availableBlocks = getAvailableBlocks(stat);
        return availableBlocks * blockSize * 1;
    }

    /**
     * Total bytes on the data partition, counted as all blocks times block size.
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = getBlockSize(stat);
        long totalBlocks = getBlockCount(stat);
        return totalBlocks * blockSize * 1;
    }

    /**
     * Returns 0 when external storage is not mounted, without building a StatFs.
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long availableBlocks = getAvailableBlocks(stat);
            return availableBlocks * blockSize * 1;
        } else {
            return 0;
        }
    }

    /**
     * Total bytes of mounted external storage, or 0 when it is not mounted.
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = getBlockSize(stat);
            long totalBlocks = getBlockCount(stat);
            return totalBlocks * blockSize * 1;
        } else {
            return 0;
        }
    }

    /**
     * From API 18 the long-returning StatFs method is used; older levels use the int version
     * widened to long. The two helpers below follow the same rule, and a null StatFs gives 0.
     */
    private static long getBlockSize(StatFs statFs) {
        if (statFs == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getBlockSizeLong();
        } else {
            return statFs.getBlockSize();
        }
    }

    private static long getAvailableBlocks(StatFs statFs) {
        if (statFs == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getAvailableBlocksLong();
        } else {
            return statFs.getAvailableBlocks();
        }
    }

    private static long getBlockCount(StatFs statFs) {
        if (statFs == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            return statFs.getBlockCountLong();
        } else {
            return statFs.getBlockCount();
        }
    }

    /**
     * From API 19, gets the window manager service through reflection and asks it
     * hasNavigationBar; a null result becomes the string "null", which parses to false.
     */
    private static void findIfSupportNavigationBar() {
        boolean hasNaviBarFlag = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Object windowManagerService = Class.forName("android.view.WindowManagerGlobal")
                        .getMethod("getWindowManagerService").invoke(null);
                Object result = ReflectionHelper.invokeObjectMethod(windowManagerService, "hasNavigationBar", null, null);
                // A model matching the blacklist is treated as having no navigation bar even when
                // the service reports one.
                hasNaviBarFlag = Boolean.parseBoolean(String.valueOf(result)) && !isInSupportNaviBarBlackList();
            } catch (Exception e) {
                hasNaviBarFlag = false;
                e.printStackTrace();
            }
        } else {
            hasNaviBarFlag = false;
        }
        // Stored once per process; any reflection failure or an older API level leaves false, and
        // both navigation-bar methods then do nothing.
        sSupportNavitationBar = hasNaviBarFlag;
        sHasCheckSupportNavitationBar = true;
    }

    /**
     * True when Build.MODEL contains any blacklist entry.
     */
    private static boolean isInSupportNaviBarBlackList() {
        for (String blackSupportName : SUPPORT_NAVI_BAR_BLACKLIST) {
            if (Build.MODEL != null && Build.MODEL.contains(blackSupportName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no navigation bar was detected or the activity has no window; activity
     * must be non-null once a bar is detected.
     */
    public static void hideNavigationBar(Activity activity, boolean supportLollipop) {
        if (!sHasCheckSupportNavitationBar) {
            findIfSupportNavigationBar();
        }
        if (sSupportNavitationBar) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            int visibility;
            // The sticky bit is added only when supportLollipop is true on API levels below 23,
            // giving 0x1F06 instead of 0x0F06.
            if (supportLollipop && Build.VERSION.SDK_INT < 23) {
                visibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                visibility = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE;
            }
            // Exceptions from the reflective call are ignored, so a failure leaves the current
            // visibility unchanged.
            try {
                ReflectionHelper.invokeObjectMethod(decorView, "setSystemUiVisibility", new Class[] { int.class },
                        new Object[] { visibility });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes false, so the sticky bit is never set through this overload.
     */
    public static void hideNavigationBar(Activity activity) {
        hideNavigationBar(activity, false);
    }

    /**
     * With support true only the three LAYOUT flags remain (0x700), dropping the hide, fullscreen
     * and immersive bits; with false all flags are cleared to 0.
     */
    public static void showNavigationBar(Activity activity, boolean support) {
        if (!sHasCheckSupportNavitationBar) {
            findIfSupportNavigationBar();
        }
        if (sSupportNavitationBar) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            int visibility;
            if (support) {
                visibility = SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                visibility = 0;
            }
            try {
                ReflectionHelper.invokeObjectMethod(decorView, "setSystemUiVisibility", new Class[] { int.class },
                        new Object[] { visibility });
            } catch (Exception e) {
            }
        }
    }
}
