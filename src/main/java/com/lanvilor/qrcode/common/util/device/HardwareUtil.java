/*
 * Collects device facts: identifiers from the telephony, Wi-Fi and settings services, CPU core
 * count, frequency and architecture from /sys, /proc and getprop, memory figures from /proc files,
 * storage sizes through StatFs, the screen diagonal, a root probe, and navigation-bar hiding
 * through reflection. All members are static, and several service lookups use a shared application
 * Context; methods that call checkIfContextInitialized throw while it is null. Most lookups keep
 * their answer in a static field guarded by an sHasInit flag, so only the first call does the I/O
 * and later calls return the stored value.
 */
package com.lanvilor.qrcode.common.util.device;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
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

import com.lanvilor.qrcode.common.util.ContextManager;
import com.lanvilor.qrcode.common.util.Should;
import com.lanvilor.qrcode.common.util.io.IOUtils;
import com.lanvilor.qrcode.common.util.reflect.ReflectionHelper;
import com.lanvilor.qrcode.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class HardwareUtil {
	private static final String TAG = "HardwareUtil";
	private final static boolean DEBUG = false;

	private final static String CPU_INFO_MAX_FREQ_FILE_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	/**
	 * Directory whose cpuN subdirectories getCpuCoreCount counts.
	 */
	private final static String CPU_INFO_CORE_COUNT_FILE_PATH = "/sys/devices/system/cpu/";

	/**
	 * Tags searched for in /proc/self/status by getOcupiedMemory; the number after each tag is
	 * read up to the following "kB".
	 */
	private final static String MEMORY_INFO_TAG_VM_RSS = "VmRSS:";
	private final static String MEMORY_INFO_TAG_VM_DATA = "VmData:";
	private final static String MEMORY_INFO_PATH = "/proc/meminfo";
	private final static String MEMORY_OCUPIED_INFO_PATH = "/proc/self/status";

	/**
	 * Each sHasInit flag pairs with the value field that follows it; once a flag is true, its
	 * getter returns the stored value without another lookup.
	 */
	private static boolean sHasInitedAndroidId = false;
	private static String sAndroidId = "";
	private static boolean sHasInitMacAddress = false;
	private static String sMacAddress = "";
	private static boolean sHasInitIMEI = false;
	private static String sIMEI = "";

	private static boolean sHasInitTotalMemory = false;
	private static long sTotalMemory = 0;

	private static boolean sHasInitCpuCoreCount = false;
	/**
	 * Starts at 1, which getCpuCoreCount keeps when the directory listing fails.
	 */
	private static int sCpuCoreCount = 1;

	private static boolean sHasInitMaxCpuFrequence = false;
	private static int sMaxCpuFrequence = 0;

	private static boolean sHasInitCpuInfo = false;
	private static String sCpuInfoArch = "";
	private static String sCpuInfoVfp = "";
	private static String sCpuArchit = "";

	private static boolean sHasInitDeviceSize = false;
	private static double sDeviceSize = 0.0;

	// x86/armv7/armv6/armv5
	private static String sCpuArch = "";
	private static boolean sHasInitCpuArch = false;

	/**
	 * These mirror the bit values of View.SYSTEM_UI_FLAG_* and are ORed into the int passed to
	 * setSystemUiVisibility by hideNavigationBar and showNavigationBar.
	 */
	public static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
	public static final int SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
	public static final int SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;
	public static final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
	public static final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
	public static final int SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
	public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000; // hide
																			// navigation
																			// bars
																			// -
																			// sticky
																			// version

	private static Context sContext = ContextManager.getApplicationContext();

	/**
	 * Build.MODEL substrings for which findIfSupportNavigationBar reports no navigation bar even
	 * when the window manager says there is one; matching is a case-sensitive contains.
	 */
	private static final String[] SUPPORT_NAVI_BAR_BLACKLIST = new String[] {"m2 note"};
	
	/**
	 * Replaces the Context taken from ContextManager at class load with the given one's
	 * application Context; a null argument leaves the current Context in place.
	 */
	public static void initialize(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext();
		}
	}

	/**
	 * After this, every method that calls checkIfContextInitialized throws until initialize is
	 * called again.
	 */
	public static void destroy() {
		sContext = null;
	}

	private static void checkIfContextInitialized() {

		// Throws instead of returning a default, so a missing initialize or an earlier destroy
		// shows up at the first lookup that needs the Context.
		if (sContext == null)
			throw new RuntimeException(
					"context has not been initialized! You MUST call this only after initialize() is invoked.");
	}
	
	/**
	 * 获取Android ID。
	 * 
	 * @return Android ID。
	 */
	public static String getAndroidId() {
		checkIfContextInitialized();

		if (sHasInitedAndroidId) {
			return sAndroidId;
		}

		// A failure is reported through Should.fail and leaves sAndroidId as it was. Null becomes
		// an empty string, and the flag is set either way, so a failed first lookup is not
		// retried.
		try {
			sAndroidId = Settings.Secure.getString(
					sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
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
	 * 获取MCC
	 * 
	 * @return
	 */
	public static String getMcc() {
		try {
			// Uses ContextManager rather than sContext, so it does not depend on initialize. The
			// first three digits of an IMSI are the mobile country code; an empty IMSI, a shorter
			// one or any exception falls through to the fixed fallback value.
			TelephonyManager tm = (TelephonyManager) ContextManager
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			if (!TextUtils.isEmpty(imsi)) {
				return imsi.substring(0, 3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "460";
	}

	/**
	 * 获取设备的MAC地址。
	 * 
	 * @return 设备的MAC地址。
	 */
	public static String getMacAddress() {
		checkIfContextInitialized();

		// Only a non-empty address sets the flag, so a null or empty result is looked up again on
		// the next call.
		if (sHasInitMacAddress || sContext == null) {
			return sMacAddress;
		}

		try {
			WifiManager wifi = (WifiManager) sContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			sMacAddress = info.getMacAddress();
		} catch (Exception e) {
			Should.fail(e.toString());
		}

		if (sMacAddress == null) {
			sMacAddress = "";
		} else if (!TextUtils.isEmpty(sMacAddress)) {
			sHasInitMacAddress = true;
		}

		return sMacAddress;
	}

	/**
	 * 获取本机IP
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			NetworkInterface netInf;
			InetAddress inetAddress;
			// Walks every address of every interface and keeps one candidate, chosen by interface
			// name.
			Enumeration<NetworkInterface> entries = NetworkInterface.getNetworkInterfaces();
			if (entries == null) {
				return null;
			}

			NetworkInterface currentInf = null;
			InetAddress currentAddress = null;
			while (entries.hasMoreElements()) {
				netInf = entries.nextElement();
				if (netInf == null) {
					continue;
				}

				Enumeration<InetAddress> addresses = netInf.getInetAddresses();
				if (addresses == null) {
					continue;
				}
				while (addresses.hasMoreElements()) {
					inetAddress = addresses.nextElement();
					if (inetAddress == null
							|| inetAddress.isLoopbackAddress()
							|| inetAddress.isLinkLocalAddress()) {
						continue;
					}

					// The first usable address is taken as is; a later one replaces it only if its
					// interface wins by name under the rules below.
					if (currentAddress == null) {
						currentInf = netInf;
						currentAddress = inetAddress;
					} else {
						String tmpInfName = "";
						String currentInfName = "";

						// WiFi p2p的网卡名是wlan+p2p
						if (currentInf != null) {
							tmpInfName = currentInf.getName();
						}
						if (netInf != null) {
							currentInfName = netInf.getName();
						}
						// A p2p interface beats any non-p2p one, and a wlan interface beats one
						// with neither wlan nor p2p in its name. Example: rmnet0 is taken first,
						// wlan0 replaces it, then p2p-wlan0-0 replaces that; once a p2p interface
						// is chosen nothing replaces it. A second address on the same interface
						// matches neither rule, so the first address each interface yields is
						// kept.
						if (tmpInfName != null && !tmpInfName.contains("p2p")
								&& currentInfName != null
								&& currentInfName.contains("p2p")) {
							// 已选网卡非p2p、新网卡为p2p时替换
						} else if (tmpInfName != null
								&& !tmpInfName.contains("wlan")
								&& !tmpInfName.contains("p2p")
								&& currentInfName != null
								&& currentInfName.contains("wlan")) {
							// 新网卡为wlan时替换
						} else {
							continue;
						}
						currentInf = netInf;
						currentAddress = inetAddress;
					}
				}
			}
			// Returns null when no candidate was found, the interface list was null, or listing
			// threw.
			if (currentAddress != null) {
				return currentAddress.getHostAddress();
			} else {
				return null;
			}
		} catch (SocketException e) {
			Should.fail(e.toString());
			return null;
		}
	}

	/**
	 * 获取IMEI。
	 * 
	 * @return IMEI。
	 */
	public static String getIMEI() {
		checkIfContextInitialized();

		// Only a non-empty sIMEI stops later calls from querying again; a null or empty result
		// leads to another getIMEIInner call next time.
		if (sHasInitIMEI || sContext == null) {
			return sIMEI;
		}

		if (TextUtils.isEmpty(sIMEI)) {
			sIMEI = getIMEIInner();
		}

		return sIMEI;
	}

	/**
	 * Queries the telephony service directly, with no Context check and no caching; returns null
	 * when there is no device ID or the lookup throws.
	 */
	public static String getIMEIInner() {
		String strImei = null;
		try {
			TelephonyManager tm = (TelephonyManager) sContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			strImei = tm.getDeviceId();
		} catch (Exception e) {
			Should.fail(e.toString());
		}
		return strImei;
	}

	/**
	 * Returns the literal string "null", not a null reference, when there is no Context, no
	 * telephony service, an empty IMSI or an exception.
	 */
	public static String getImsi() {
		if (sContext == null) {
			return "null";
		}

		String strImsi = "null";
		String imsi = null;

		if (sContext != null) {
			try {
				TelephonyManager phoneMgr = (TelephonyManager) sContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (phoneMgr != null) {
					imsi = phoneMgr.getSubscriberId();
				}
			} catch (Exception e) {
				Should.fail(e.toString());
			}
		}

		if (!TextUtils.isEmpty(imsi)) {
			strImsi = imsi;
		}

		return strImsi;
	}

	/**
	 * Returns an empty string when the SIM serial is null or its lookup throws.
	 */
	public static String getSimNo() {
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerial = "";
		try {
			simSerial = tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (simSerial==null) {
			simSerial = "";
		}
		return simSerial;
	}
	
	/**
	 * Presets the core-count cache to 2, so getCpuCoreCount skips the /sys scan and
	 * getMaxCpuFrequence probes only cpu0 and cpu1.
	 */
	public static void mock() {
		sHasInitCpuCoreCount = true;
		sCpuCoreCount = 2;
	}

	/**
	 * 获取CPU核数。
	 * 
	 * @return CPU核数。
	 */
	public static int getCpuCoreCount() {
		if (sHasInitCpuCoreCount) {
			return sCpuCoreCount;
		}

		try {
			File dir = new File(CPU_INFO_CORE_COUNT_FILE_PATH);
			// The pattern must match the whole file name, so cpu0 and cpu7 are counted while
			// cpufreq and cpuidle are not.
			class CpuFilter implements FileFilter {

				@Override
				public boolean accept(File pathname) {
					try {
						if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
							return true;
						}
					} catch (Throwable e) {
						Should.fail(e.toString());
					}

					return false;
				}
			}

			File[] files = dir.listFiles(new CpuFilter());

			if (files != null) {
				sCpuCoreCount = files.length;
			}
		} catch (Throwable e) {
			Should.fail(e.toString());
		}

		// A null listing keeps the previous value and a zero count is raised to 1, so the result
		// is at least 1; the flag is set even after a failure.
		if (sCpuCoreCount < 1) {
			sCpuCoreCount = 1;
		}
		sHasInitCpuCoreCount = true;
		return sCpuCoreCount;
	}

	/**
	 * 获取CPU最大频率。
	 * 
	 * @return CPU最大频率，单位KHz。
	 */
	public static int getMaxCpuFrequence() {
		if (sHasInitMaxCpuFrequence) {
			return sMaxCpuFrequence;
		}

		try {
			// Takes the highest cpuinfo_max_freq, in kHz, over cores 0 to getCpuCoreCount() - 1;
			// the core count is cached after its first call, so the loop condition does no
			// repeated scanning.
			for (int i = 0; i < getCpuCoreCount(); i++) {
				String filePath = "/sys/devices/system/cpu/cpu" + i
						+ "/cpufreq/cpuinfo_max_freq";
				File file = new File(filePath);
				if (file.exists()) {
					byte[] temp = new byte[128];
					FileInputStream stream = new FileInputStream(file);

					try {
						stream.read(temp);

						// Parses the leading run of digits, so contents like "1804800\n" give
						// 1804800. A file with no leading digit gives an empty string whose
						// NumberFormatException is swallowed, and the remaining cores are still
						// tried.
						int current = 0;
						while (Character.isDigit(temp[current])
								&& current < temp.length) {
							current++;
						}

						int freq = Integer.parseInt(new String(temp, 0,
								current));
						if (freq > sMaxCpuFrequence) {
							sMaxCpuFrequence = freq;
						}
					} catch (NumberFormatException e) {
					} finally {
						stream.close();
					}
				}
			}

			// 部分手机无法通过“/sys/devices/system/cpu/cpuX/cpufreq/cpuinfo_max_freq”获取cpu频率
			if (sMaxCpuFrequence <= 0) {
				FileInputStream stream = new FileInputStream("/proc/cpuinfo");

				try {
					int freq = 1000 * parseFileForValue("cpu MHz", stream);
					if (freq > sMaxCpuFrequence) {
						sMaxCpuFrequence = freq;
					}
				} finally {
					stream.close();
				}
			}
		} catch (IOException e) {
			// An IOException sets -1 here, which the clamp below turns into 0; the flag is then
			// set, so the result is not looked up again.
			sMaxCpuFrequence = -1;
		}

		if (sMaxCpuFrequence < 0) {
			sMaxCpuFrequence = 0;
		}

		sHasInitMaxCpuFrequence = true;

		return sMaxCpuFrequence;
	}

	private static void initCpuInfo() {
		if (sHasInitCpuInfo) {
			return;
		}

		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
			String line = null;
			Map<String, String> itemsTable = new HashMap<String, String>();
			while ((line = input.readLine()) != null) {
				line = line.trim();
				if (line.length() <= 0) {
					continue;
				}
				// The value kept is the text between the first and second colon, and a key
				// repeated in the file keeps its last value because of the map put.
				String[] datas = line.split(":");
				if (datas.length > 1) {
					String key = datas[0].trim();
					String val = datas[1].trim();
					itemsTable.put(key, val);
				}
			}

			String arch = (String) itemsTable.get("Processor");
			if (null != arch) {
				// Example: "ARMv7 Processor rev 10 (v7l)" yields "v7l". Without a parenthesised
				// part the result is "v" plus the CPU architecture entry, e.g. "v7".
				int start = arch.indexOf("(");
				int end = arch.lastIndexOf(")");
				if (start > 0 && end > 0 && end - start > 0) {
					sCpuInfoArch = arch.substring(start + 1, end);
				} else {
					String cpuArchString = (String) itemsTable
							.get("CPU architecture");
					sCpuInfoArch = "v" + cpuArchString;
				}
			}
			sCpuInfoVfp = (String) itemsTable.get("Features");

			sCpuArchit = (String) itemsTable.get("CPU part");
			// The flag is set only after a full parse, so an exception leaves the fields unchanged
			// and the next getter call reads the file again.
			sHasInitCpuInfo = true;
		} catch (Exception e) {
			Should.fail(e.toString());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Should.fail(e.toString());
				}
			}
		}
	}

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

	public static String getCpuArch() {
		if (sHasInitCpuArch) {
			return sCpuArch;
		}

		// API 14-16 skip getprop and rely on os.arch below
		if (android.os.Build.VERSION.SDK_INT < 14
				|| android.os.Build.VERSION.SDK_INT > 16) {
			BufferedReader input = null;
			try {
				/* Run the "getprop" program (like the 'adb shell getprop'). */
				java.lang.Process p = Runtime.getRuntime().exec(
						"getprop ro.product.cpu.abi");

				input = new BufferedReader(new InputStreamReader(
						p.getInputStream()));
				// Only the first output line is read. An ABI containing x86 maps to "x86" and one
				// containing armeabi-v7a to "armv7"; any other ABI leaves sCpuArch empty for the
				// fallback below.
				String line = input.readLine();
				if (line != null && line.contains("x86")) {
					sCpuArch = "x86";
				} else if (line != null && line.contains("armeabi-v7a")) {
					sCpuArch = "armv7";
				}
			} catch (Throwable e) {
				Should.fail(e.toString());
			} finally {
				IOUtils.safeClose(input);
			}
		}

		// Falls back to the lower-cased os.arch property; a value containing "i686" becomes "x86",
		// and others such as "armv7l" are kept as they are.
		if (TextUtils.isEmpty(sCpuArch)) {
			try {
				sCpuArch = System.getProperty("os.arch").toLowerCase();
				if (sCpuArch != null && sCpuArch.contains("i686")) {
					sCpuArch = "x86";
				}
			} catch (Throwable e) {
				Should.fail(e.toString());
			}
		}

		if (sCpuArch == null) {
			sCpuArch = "";
		}

		// Set even when both probes failed, so an empty string is returned from then on.
		sHasInitCpuArch = true;

		return sCpuArch;
	}

	/**
	 * 获取内存总大小。
	 * 
	 * @return 内存总大小。
	 */
	public static long getTotalMemory() {
		if (sHasInitTotalMemory) {
			return sTotalMemory;
		}

		FileReader fr = null;
		BufferedReader localBufferedReader = null;
		try {
			fr = new FileReader(MEMORY_INFO_PATH);
			localBufferedReader = new BufferedReader(fr, 8192);
			// Reads only the first line of /proc/meminfo and takes its second whitespace-separated
			// token; for "MemTotal:  1877332 kB" that is 1877332, in kB.
			String str2 = localBufferedReader.readLine();
			if (str2 != null) {
				String[] arrayOfString = str2.split("\\s+");
				if (arrayOfString != null && arrayOfString.length > 1
						&& arrayOfString[1] != null) {
					sTotalMemory = Long.parseLong(arrayOfString[1].trim());
				}
			}
			localBufferedReader.close();
			fr.close();
		} catch (Exception e) {
			Should.fail(e.toString());
		} finally {
			IOUtils.safeClose(localBufferedReader);
			IOUtils.safeClose(fr);
		}

		// Negative values become 0. The flag is set even after a failure, so a failed read keeps
		// returning the initial 0.
		if (sTotalMemory < 0) {
			sTotalMemory = 0;
		}

		sHasInitTotalMemory = true;

		return sTotalMemory;
	}

	/**
	 * 获取可用内存。
	 * 
	 * @return 可用内存，单位KB。
	 */
	public static int getFreeMemory() {
		int freeMem = 0;

		FileInputStream stream = null;
		try {
			File file = new File(MEMORY_INFO_PATH);
			if (file.exists()) {
				final int BUFFER_SIZE = 1024;
				byte[] buffer = new byte[BUFFER_SIZE];
				stream = new FileInputStream(file);
				// Only the first 1024 bytes are read. The byte at count - 1, or the last buffer
				// byte when the buffer filled, is overwritten with 0 before the String is built.
				int count = stream.read(buffer);
				buffer[count < BUFFER_SIZE ? count - 1 : BUFFER_SIZE - 1] = 0; // set
																				// end
																				// of
																				// string

				String memInfo = new String(buffer);
				// Free memory is the sum of MemFree, Buffers and Cached in kB. A parse failure
				// jumps to the catch with whatever was already added, so the sum can be partial.
				freeMem += getMemorySizeFromMemInfo(memInfo, "MemFree:");
				freeMem += getMemorySizeFromMemInfo(memInfo, "Buffers:");
				freeMem += getMemorySizeFromMemInfo(memInfo, "Cached:");
			}
		} catch (Throwable e) {
			Should.fail(e.toString());
		} finally {
			IOUtils.safeClose(stream);
		}

		if (freeMem < 0) {
			freeMem = 0;
		}

		return freeMem;
	}

	/**
	 * Takes the text from just after the tag up to the next "kB" and parses it after trimming;
	 * "MemFree:   523412 kB" gives 523412. Returns 0 when the tag or the following "kB" is absent,
	 * and throws NumberFormatException when the text in between is not an integer.
	 */
	private static int getMemorySizeFromMemInfo(String memInfo, String type) {
		if (StringUtils.isEmpty(memInfo) || StringUtils.isEmpty(type)) {
			return 0;
		}

		int size = 0;
		int start = memInfo.indexOf(type);
		if (start >= 0) {
			int end = memInfo.indexOf("kB", start += type.length());
			if (end >= 0) {
				size = Integer.parseInt(memInfo.substring(start, end).trim());
			}
		}
		return size;
	}

	/**
	 * 获取App已占用的物理内存。
	 * 
	 * @return 已占用的物理内存，单位KB。
	 */
	public static int getOcupiedRssMemory() {
		return getOcupiedMemory(MEMORY_INFO_TAG_VM_RSS);
	}

	/**
	 * 获取App已占用的数据内存。
	 * 
	 * @return 已占用的数据内存，单位KB。
	 */
	public static int getOcupiedDataMemory() {
		return getOcupiedMemory(MEMORY_INFO_TAG_VM_DATA);
	}

	/**
	 * 获取已使用的Java Heap。
	 * 
	 * @return 已使用的Java Heap，单位Byte。
	 */
	public static long getJavaHeapSize() {
		long javaHeapSize = 0;
		// From Gingerbread on, only the runtime's totalMemory is counted; on older releases the
		// allocated native heap is added to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			javaHeapSize = Runtime.getRuntime().totalMemory();
		} else {
			javaHeapSize = Runtime.getRuntime().totalMemory();
			javaHeapSize += Debug.getNativeHeapAllocatedSize();
		}
		return javaHeapSize;
	}

	/**
	 * 获取设备屏幕尺寸。
	 * @return 设备屏幕尺寸，单位inch。
	 */
	public static double getDeviceSize() {
		checkIfContextInitialized();

		if (sHasInitDeviceSize || sContext == null) {
			return sDeviceSize;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Pixel sizes from 1180 to 1280 are replaced by 1280 before the diagonal is computed; see
		// guessSolutionValue.
		width = guessSolutionValue(width);
		height = guessSolutionValue(height);
		float densityDpi = metrics.densityDpi;
		float xDpi = metrics.xdpi;
		float yDpi = metrics.ydpi;
		double d1 = 0;
		double d2 = 0;

		// Two diagonal estimates: d2 divides the pixel diagonal by densityDpi, and d1 divides each
		// side by its own xdpi or ydpi. Example: 720x1280 at densityDpi 320 gives d2 = 1468.6 /
		// 320 ≈ 4.59; with xdpi = ydpi = 294, d1 = sqrt(2.449² + 4.354²) ≈ 5.00.
		if (densityDpi != 0) {
			d2 = Math.sqrt(width * width + height * height) / densityDpi;
		}

		if (xDpi != 0 && yDpi != 0) {
			d1 = (width / xDpi) * (width / xDpi) + (height / yDpi)
					* (height / yDpi);
			d1 = Math.sqrt(d1);
		}

		// d1 is kept unless the estimates differ by more than COMPUTE_SCREENSIZE_DIFF_LIMIT
		// inches; in the example the gap is about 0.41, so about 5.00 is stored.
		if (Math.abs(d1 - d2) > COMPUTE_SCREENSIZE_DIFF_LIMIT) {
			sDeviceSize = d2;
		} else {
			sDeviceSize = d1;
		}

		sHasInitDeviceSize = true;

		Log.i(TAG, "Sample_getDeviceSize(): " + sDeviceSize + " inches");

		return sDeviceSize;
	}

	/**
	 * CPU架构的小写缩略名。
	 */
	public static String getCpuArchPrefix() {
		// Maps the getCpuArch result to a short tag: "armv7l" gives "arm7", and "x86" or "i686"
		// gives "x86". Values that match no branch, such as "aarch64" or an empty string, are
		// returned unchanged.
		String cpuArch = getCpuArch();
		if (cpuArch.startsWith("armv7")) {
			cpuArch = "arm7";
		} else if (cpuArch.startsWith("armv6")) {
			cpuArch = "arm6";
		} else if (cpuArch.startsWith("armv5")) {
			cpuArch = "arm5";
		} else if ("x86".equals(cpuArch) || "i686".equals(cpuArch)) {
			cpuArch = "x86";
		} else if ("mips".equals(cpuArch)) {
			cpuArch = "mips";
		}

		return cpuArch;
	}

	private static int getOcupiedMemory(String type) {
		if (TextUtils.isEmpty(type)) {
			return 0;
		}

		int memSize = 0;

		FileInputStream stream = null;
		try {
			File file = new File(MEMORY_OCUPIED_INFO_PATH);
			if (file.exists()) {
				final int BUFFER_SIZE = 1000;
				byte[] buffer = new byte[BUFFER_SIZE];

				stream = new FileInputStream(file);
				int count = stream.read(buffer);
				// Reads at most 1000 bytes of /proc/self/status and writes a 0 byte right after
				// the data read, or over the last byte when the buffer filled.
				buffer[count < BUFFER_SIZE ? count : BUFFER_SIZE - 1] = 0; // set end of string

				String memInfo = new String(buffer);

				int start = memInfo.indexOf(type);
				if (start >= 0) {
					// Skips seven characters from the tag's start, the length of "VmData:"; for
					// the shorter "VmRSS:" this also skips the next character. It then parses the
					// trimmed text up to the next "kB", and returns 0 when the tag or "kB" is
					// missing or parsing throws.
					int end = memInfo.indexOf("kB", start += 7);
					if (end >= 0) {
						memSize = Integer.parseInt(memInfo.substring(start,
								end).trim());
					}
				}
			}
		} catch (Throwable e) {
			Should.fail(e.toString());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable e) {
				}
			}
		}

		return memSize;
	}

	/**
	 * 判断是否ROOT。
	 * 
	 * @return true - 已ROOT；false - 未ROOT。
	 */
	public static boolean hasRoot() {
		boolean hasRoot = false;

		// Only checks whether a file named su exists under system/bin or system/xbin; nothing is
		// executed. The paths have no leading slash, so java.io.File resolves them against the
		// working directory.
		File file = new File("system/bin/su");
		if (file.exists()) {
			hasRoot = true;
		} else {
			file = new File("system/xbin/su");
			if (file.exists()) {
				hasRoot = true;
			} else {
				hasRoot = false;
			}
		}

		return hasRoot;
	}

	private static int parseFileForValue(String keyword, FileInputStream stream) {
		// Reads a single block of up to 1024 bytes. At offset 0 and after each newline, it
		// compares bytes with keyword, and on a full match passes the index of the keyword's last
		// byte to extractValue. Returns -1 when no line in that block matches or the read fails.
		byte[] buffer = new byte[1024];
		try {
			int len = stream.read(buffer);
			for (int i = 0; i < len; i++) {
				if (buffer[i] == '\n' || i == 0) {
					if (buffer[i] == '\n')
						i++;
					for (int j = i; j < len; j++) {
						int k = j - i;
						if (buffer[j] != keyword.charAt(k)) {
							break;
						}
						if (k == keyword.length() - 1) {
							return extractValue(buffer, j);
						}
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			// Do nothing.
		}

		return -1;
	}

	private static int extractValue(byte[] buffer, int index) {
		// Scans from index to the end of the line for the first run of digits and parses it; "cpu
		// MHz\t: 1200.000" stops at the dot and gives 1200. Returns -1 if the line has no digit.
		// The String constructor with hibyte 0 turns each byte into one char.
		while (index < buffer.length && buffer[index] != '\n') {
			if (Character.isDigit(buffer[index])) {
				int start = index;
				index++;
				while (index < buffer.length && Character.isDigit(buffer[index]))
					index++;
				String str = new String(buffer, 0, start, index - start);
				return Integer.parseInt(str);
			}
			index++;
		}
		return -1;
	}

	public static boolean externalMemoryAvailable() {
		// True only for MEDIA_MOUNTED; a read-only mount is a different state and counts as
		// unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = getBlockSize(stat);
		long availableBlocks = getAvailableBlocks(stat);
		// Available blocks times block size, in bytes; e.g. 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000. Both factors are long, so the product is computed in long.
		return (availableBlocks * 1l) * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = getBlockSize(stat);
		long totalBlocks = getBlockCount(stat);
		// Total blocks times block size, in bytes, for the data partition.
		return (totalBlocks * 1l) * blockSize;
	}

	public static long getAvailableExternalMemorySize() {
		// Returns 0 when external storage is not mounted; otherwise the product of available
		// blocks and block size, in bytes.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = getBlockSize(stat);
			long availableBlocks = getAvailableBlocks(stat);
			return (availableBlocks * 1l) * blockSize;
		} else {
			return 0;
		}
	}

	public static long getTotalExternalMemorySize() {
		// Returns 0 when external storage is not mounted; otherwise the product of total blocks
		// and block size, in bytes.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = getBlockSize(stat);
			long totalBlocks = getBlockCount(stat);
			return (totalBlocks * 1l) * blockSize;
		} else {
			return 0;
		}
	}

	// pre-API 18 compatible
	@SuppressWarnings("deprecation")
	private static long getBlockSize(StatFs stat) {
		if (stat == null) {
			return 0L;
		}
		// The long getter exists from JELLY_BEAN_MR2 (API 18); older releases use the int one,
		// widened to long. A null StatFs gives 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getBlockSizeLong();
		} else {
			return (long) stat.getBlockSize();
		}
	}

	// pre-API 18 compatible
	@SuppressWarnings("deprecation")
	private static long getAvailableBlocks(StatFs stat) {
		if (stat == null) {
			return 0L;
		}
		// Same API 18 split as getBlockSize; the int count is widened before callers multiply it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getAvailableBlocksLong();
		} else {
			return (long) stat.getAvailableBlocks();
		}
	}

	// pre-API 18 compatible
	@SuppressWarnings("deprecation")
	private static long getBlockCount(StatFs stat) {
		if (stat == null) {
			return 0L;
		}
		// Same API 18 split as getBlockSize, for the total block count.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return stat.getBlockCountLong();
		} else {
			return (long) stat.getBlockCount();
		}
	}

	// API19 for Hide and Show NavigationBar
	private static boolean sSupportNavitationBar = false;
	/**
	 * Guards the cached probe result; hideNavigationBar and showNavigationBar run
	 * findIfSupportNavigationBar only while this is false.
	 */
	private static boolean sHasCheckSupportNavitationBar = false;

	private static void findIfSupportNavigationBar() {
		boolean supportNavitationBar = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// judge if support NavigationBar, use reflection
			try {
				// Asks the window manager service, reached through WindowManagerGlobal, whether a
				// navigation bar exists. The answer goes through String.valueOf and parseBoolean,
				// so a null or non-Boolean answer counts as false.
				Class<?> c = Class.forName("android.view.WindowManagerGlobal");
				Method m = c.getMethod("getWindowManagerService", (Class<?>[]) null);
				Object wm = m.invoke(null, (Object[]) null);
				Object hasNavigationBarObj = ReflectionHelper
						.invokeObjectMethod(wm, "hasNavigationBar", null, null);
				supportNavitationBar = Boolean.parseBoolean(String.valueOf(hasNavigationBarObj));

				// 当前机型不支持NavigationBar机型
				if (supportNavitationBar && isInSupportNaviBarBlackList()) {
					supportNavitationBar = false;
				}
			} catch (Exception e) {
				supportNavitationBar = false;
				e.printStackTrace();
			}
		} else { // version < 4.4.(KITKAT), not support at all
			supportNavitationBar = false;
		}

		// Any reflection failure also yields false, and both fields are set in every branch, so
		// the probe runs only once.
		sSupportNavitationBar = supportNavitationBar;
		sHasCheckSupportNavitationBar = true;
	}

	private static boolean isInSupportNaviBarBlackList() {
		for (String model : SUPPORT_NAVI_BAR_BLACKLIST) {
			// True when Build.MODEL contains any blacklist entry; a null model matches nothing.
			if (Build.MODEL != null && Build.MODEL.contains(model)) {
				return true;
			}
		}

		return false;
	}

	// API19 reflection setSystemUiVisibility to hide NavigationBar
	@SuppressWarnings("unused")
	public static void hideNavigationBar(Activity context, boolean removeImmersive) {
		if (!sHasCheckSupportNavitationBar) {
			findIfSupportNavigationBar();
		}

		// it's not support, don't have the function of hide
		if (!sSupportNavitationBar) {
			return;
		}

		Window window = context.getWindow();
		if (window == null) {
			return;
		}

		View windowView = window.getDecorView();
		// With removeImmersive below Android M (API 23), the sticky immersive flag is added and
		// the mask is 0x1F06; otherwise it is 0xF06, which hides the navigation and status bars
		// and lays content out behind them.
		int type = (removeImmersive && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) ? (SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_FULLSCREEN
				| SYSTEM_UI_FLAG_LAYOUT_STABLE
				| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| SYSTEM_UI_FLAG_IMMERSIVE
				| SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
				: (SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_FULLSCREEN
						| SYSTEM_UI_FLAG_LAYOUT_STABLE
						| SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| SYSTEM_UI_FLAG_IMMERSIVE);
		// setSystemUiVisibility is invoked through ReflectionHelper, and any exception is ignored,
		// so a failed call is not reported.
		try {
			Object windowViewObj = windowView;
			Class<?>[] clsSetSystemUiVisibilitys = { int.class };
			Object[] argsSetSystemUiVisibilitys = { type };
			ReflectionHelper.invokeObjectMethod(windowViewObj,
					"setSystemUiVisibility", clsSetSystemUiVisibilitys,
					argsSetSystemUiVisibilitys);
		} catch (Exception e) {
		}

	}

	/**
	 * 隐藏底部虚拟按钮
	 * 
	 * @param context
	 */
	public static void hideNavigationBar(Activity context) {
		// Hides with the non-sticky mask 0xF06.
		hideNavigationBar(context, false);
	}

	// API19 reflection setSystemUiVisibility to show NavigationBar
	@SuppressWarnings("unused")
	public static void showNavigationBar(Activity context, boolean addPadding) {
		if (!sHasCheckSupportNavitationBar) {
			findIfSupportNavigationBar();
		}

		// it's not support, don't have the function of show
		if (!sSupportNavitationBar) {
			return;
		}

		Window window = context.getWindow();
		if (window == null) {
			return;
		}

		View windowView = window.getDecorView();

		// With addPadding, the mask is 0x700, keeping the layout-stable, layout-fullscreen and
		// layout-hide-navigation flags so content still lays out behind the now visible bars;
		// otherwise 0 clears every flag.
		int type = addPadding ? (SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
				: 0;
		try {
			Object windowViewObj = windowView;
			Class<?>[] clsSetSystemUiVisibilitys = { int.class };
			Object[] argsSetSystemUiVisibilitys = { type };
			ReflectionHelper.invokeObjectMethod(windowViewObj,
					"setSystemUiVisibility", clsSetSystemUiVisibilitys,
					argsSetSystemUiVisibilitys);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps any pixel dimension from 1180 to 1280 inclusive to 1280, e.g. 1184 becomes 1280; other
	 * values pass through unchanged.
	 */
	private static int guessSolutionValue(int input) {
		if (input >= 1180 && input <= 1280) {
			return 1280;
		}
		return input;
	}

	/**
	 * Largest gap, in inches, between the two diagonal estimates in getDeviceSize for which the
	 * xdpi/ydpi estimate is still kept.
	 */
	private final static double COMPUTE_SCREENSIZE_DIFF_LIMIT = 0.5;
}
