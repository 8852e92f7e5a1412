/*
 * Gathers device, system and hardware attributes into static fields and serializes them to JSON
 * for reporting. init clears the cached fields and starts background lookups of the OAID and
 * advertising ID. It then reads the time zone, user agent, OpenGL version, language and screen
 * size from the given context. Most getters check the SDK config whitelist before reading a value
 * from the platform, and many cache the result, so a field that is not whitelisted keeps its reset
 * value. toDeviceJson collects identity and basic device fields, and toFullJson adds hardware,
 * network and locale fields on top of them.
 */
package cn.melbenex.sdk.device.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.melbenex.sdk.core.XDataSdkImpl;
import cn.melbenex.sdk.core.info.UserInfo;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.AppContextProvider;

import cn.dallevan.aclog.log.NGLog;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;
import cn.dallevan.base.utils.NetworkUtil;
import com.torbenix.fenvevio.utils.GoogleAdIdClient;
import com.torbenix.fenvevio.utils.OAIDUtil;
import com.torbenix.fenvevio.utils.SimulatorUtil;
import com.torbenix.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnvironmentInfo {

	private static NGLog LOG = NGLog.createNGLog(EnvironmentInfo.class.getName());
	private static final String LOG_TAG = "xdata#EnvironmentInfo";
	
	public static String PLATFORM = "android";
	/**
	 * Starts from the JVM default locale. reset() blanks it, and init refills it from the app
	 * configuration only when a non-null context is passed.
	 */
	private static String languageCode = java.util.Locale.getDefault().getLanguage();
	private static final String osName = PLATFORM;
	private static String timeZoneName = "";
	private static String deviceIdValue = "";
	/**
	 * Starts as "gaid", but reset() sets it to "". It is set again by getDeviceIdPair or by the
	 * advertising ID task.
	 */
	private static String deviceIdType = "gaid";
	private static String deviceImei = "";
	private static String imsi = "";
	private static String androidLevel = "";
	
	private static String brandName = "";
	private static String macAddress = "";
	private static String modelName = "";
	private static String hardwareName = "";
	private static String phoneNumber = "";
	private static String ipAddress = "0:0:0:0";
	private static String countryCode = "";
	/**
	 * Created once per class load. reset() does not clear it, so it stays the same across repeated
	 * init calls in one process.
	 */
	private static String runUuidValue = java.util.UUID.randomUUID().toString();
	private static String longitudeValue = "0.0";
	private static String latitudeValue = "0.0";
	
	private static String networkType = "";
	private static String simOperator = "";
	
	private static String cpuAbi = "";
	private static String cpuHardwareName = "";
	private static String cpuMaxFreq = "";
	private static String cpuMinFreq = "";
	private static String ramSize = "0";
	private static String availRamSize = "0";
	private static String sdcardSize = "0";
	private static String oglVersion = "";
	private static String utdid = "";
	private static String userAgent = "";
	private static String gaidValue = "";
	private static String screenWidth = "0";
	private static String screenHeight = "0";
	private static String resolution = "";
	/**
	 * Null means not fetched yet; loadOaid schedules a fetch only while it is null. reset() does
	 * not clear it, so a fetched OAID survives re-initialization.
	 */
	private static String oaid;
	
	public static final String DEVICE_ID = "deviceId";
	public static final String DEVICE_ID_TYPE = "deviceIdType";
	public static final String UTDID = "utdid";
	public static final String UUID = "uuid";
	public static final String RUN_ID = "runid";
	public static final String TIME = "time";
	public static final String BRAND = "brand";
	public static final String MODEL = "model";
	public static final String OS = "os";
	public static final String FR = "fr";
	public static final String RES = "res";
	public static final String CPU = "cpu";
	public static final String CPU_HARDWARE = "cpuHardware";
	public static final String CPU_MAX_FREQ = "cpuMaxFreq";
	public static final String CPU_MIN_FREQ = "cpuMinFreq";
	public static final String RAM_SIZE = "ramSize";
	public static final String TOTAL_SIZE = "totalSize";
	public static final String SDCARD_SIZE = "sdcardSize";
	public static final String OGL_VER = "oglVer";
	public static final String NET = "net";
	public static final String MAC = "mac";
	public static final String IMSI = "imsi";
	public static final String IMEI = "imei";
	public static final String PHONE = "phone";
	public static final String HWF = "hwf";
	public static final String IP = "ip";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String TIME_ZONE = "timeZone";
	public static final String IS_SIMULATOR = "isSimulator";
	public static final String UA = "ua";
	/**
	 * ENV_IMEI, ENV_GAID and GAID hold the same strings as IMEI and the gaid key, so putting with
	 * either constant writes the same JSON entry.
	 */
	public static final String ENV_IMEI = "imei";
	public static final String ENV_GAID = "gaid";
	public static final String GAID = "gaid";
	
	public static final String OAID = "oaid";
	public static final String ICCID = "iccid";
	public static final String OPERATOR = "operator";

	public static String getGaid(){
		
		return gaidValue;
	}

	/**
	 * The fetch is asynchronous, so the value returned is whatever earlier fetches stored. On the
	 * first call it is still null.
	 */
	public static String getOaid(Context context) {
		loadOaid(context);
		return oaid;
	}

	/**
	 * Read only when the imei key is whitelisted and nothing is cached yet. A failure, such as a
	 * missing phone-state permission, is logged and leaves the field as it was, so the next call
	 * tries again.
	 */
	public static String getDeviceImei(Context context) {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(IMEI) && TextUtils.isEmpty(deviceImei)) {
			try {
				deviceImei = ((TelephonyManager)context.getSystemService(
						Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (Exception e) {
				LOG.e(LOG_TAG + "getIMEI failed:" + e.getMessage());
			}
		}
		return deviceImei;
	}
	
	/**
	 * Prefers the IMEI. Without one it falls back to the advertising ID, which stays "" until the
	 * loadAdvertisingId task has finished. The chosen pair overwrites whatever that task recorded
	 * in deviceIdType and deviceIdValue.
	 */
	public static Pair<String, String> getDeviceIdPair() {
		String did = getDeviceImei(AppContextProvider.getContext());
		String type;
		String value;
		if (!TextUtils.isEmpty(did)) {
			type = IMEI;
			value = did;
		} else {

			type = GAID;
			value = gaidValue;
		}
		deviceIdType = type;
		deviceIdValue = value;
		
		return new Pair<String, String>(
				type, value);
	}

	public static String getImsi() {
		return imsi;
	}
	
	public static String getAndroidLevel() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(FR)) {
			// Re-read on every whitelisted call rather than cached. For example, a VERSION.SDK of
			// "28" gives "API Level-28". When the key is not whitelisted, the last stored value is
			// returned.
			androidLevel = "API Level-" + Build.VERSION.SDK;
		}
		return androidLevel;
	}

	public static String getBrand() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(BRAND)) {
			// Like getModel and getHardware, this overwrites the field on each call when
			// whitelisted. Otherwise it returns the "" left by reset().
			brandName = android.os.Build.BRAND;
		}
		return brandName;
	}

	public static String getModel() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(MODEL)) {
			modelName = android.os.Build.MODEL;
		}
		return modelName;
	}

	
	public static String getHardware() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(HWF)) {
			hardwareName = android.os.Build.HARDWARE;
		}
		return hardwareName;
	}

	
	public static String getPhoneNumber() {
		return phoneNumber;
	}

	
	public static String getIpAddress() {
        // Not whitelist-gated. It is refreshed from NetworkUtil on every call.
        ipAddress = NetworkUtil.getIP();
        return ipAddress;
	}

	
	public static String getCountryCode() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(COUNTRY)) {
			if (TextUtils.isEmpty(countryCode)) {

				// Taken from the JVM default locale, not the app configuration. It is cached once
				// non-empty.
				countryCode = java.util.Locale.getDefault().getCountry();
			}
		}
		return countryCode;
	}

	public static String getLanguage2() {
		return languageCode;
	}

	public static String getTimeZone() {
		return timeZoneName;
	}

	/**
	 * Returns the stored value. Within this class, the field is only assigned "0.0", at load time
	 * and by reset().
	 */
	public static String getLongitude(Context context) {
		return longitudeValue;
	}

	public static String getLatitude(Context context) {
		return latitudeValue;
	}

	public static String getNetworkType() {
		return networkType;
	}


	public static String getSimOperator() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(OPERATOR)) {
			// Cached once non-empty. loadSimOperator swallows any failure, so an empty result
			// makes the next call query the telephony service again.
			if (TextUtils.isEmpty(simOperator)) {
				loadSimOperator(AppContextProvider.getContext());
			}
		}
		return simOperator;
	}

	private static void loadSimOperator(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// TelephonyManager reports the operator as the MCC followed by the MNC of the SIM
				// provider, as one numeric string.
				simOperator = telephonyManager.getSimOperator();
			}
		} catch (Exception ex) {
		}
	}

	public static String getMacAddress2() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(MAC)) {
			if (TextUtils.isEmpty(macAddress)) {

				macAddress = fetchMacAddress(AppContextProvider.getContext());
			}
		}
		return macAddress;
	}

	public static String getUserAgent() {
		return userAgent;
	}
	
	
	public static String fetchMacAddress(Context context) {
		
		// Above API 22, WifiInfo reports a fixed placeholder address rather than the real one, so
		// the address is read from the network interfaces instead.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			return getMacAddressForApi23(context);
		}
		
		try {
		    
		    WifiManager wifiManager = (WifiManager)context.getSystemService(
		    		Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    String wifiMac = wifiInfo.getMacAddress();
		    
		    return wifiMac;
		} catch (SecurityException e) {
			LOG.e(LOG_TAG + "getMACAddress failed:" + e.getMessage());
		} catch (Exception e) {
			LOG.e(LOG_TAG + "getMACAddress failed:" + e.getMessage());
		}
		
		return "";
	}
	
	@android.annotation.TargetApi(Build.VERSION_CODES.M)
	private static String getMacAddressForApi23(Context context) {
		
		// Tries wlan0 first and falls back to eth0. It returns "" when neither yields an address.
		String macAddress = getMacAddressByInterface("wlan0");
		if (TextUtils.isEmpty(macAddress)) {
			macAddress = getMacAddressByInterface("eth0");
		}
			
		return macAddress;
	}
	
	/**
	 * An empty or null interfaceName matches the first interface enumerated. The first matching
	 * interface decides the result: if it has no hardware address, "" is returned without trying
	 * the rest.
	 */
	public static String getMacAddressByInterface(String interfaceName) {
        try {
            List<NetworkInterface> all = Collections.list(
            		NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (TextUtils.isEmpty(interfaceName) 
                	|| nif.getName().equalsIgnoreCase(interfaceName)) {
                	
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                    	// Masking turns the signed byte into 0..255, and values under 16 get a
                    	// leading zero so each octet has two lowercase hex digits. For example,
                    	// byte -86 becomes 170, giving "aa", and byte 5 gives "05".
                    	int bt = b & 0xFF;
                    	if ((bt / 16) == 0) {
                    		res1.append(0);
                    	}
                        res1.append(Integer.toHexString(bt));
                        res1.append(":");
                    }
                    
                    if (res1.length() > 0) {
                        // Drops the trailing colon left by the loop. An empty hardware address
                        // yields "".
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (SecurityException e) {
			LOG.e(LOG_TAG + "getMACAddress failed:" + e.getMessage());
		} catch (Exception e) {
			LOG.e(LOG_TAG + "getMACAddress failed:" + e.getMessage());
		}
        
        return "";
    }

	/**
	 * Uses the name of the network type reported by NetworkUtil, or "" when no application context
	 * is available.
	 */
	public static String getNetworkName() {
		
		if (AppContextProvider.getContext() != null) {
			return NetworkUtil.getNetworkType(AppContextProvider.getContext()).getName();
		}

		return "";

	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getCpuAbi() {
		
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(CPU)) {
			if (!TextUtils.isEmpty(cpuAbi)) {
				return cpuAbi;
			}

			// Build.CPU_ABI serves releases before Lollipop. From API 21 on, the first entry of
			// SUPPORTED_ABIS, the device's most preferred ABI, replaces it.
			cpuAbi = Build.CPU_ABI;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				String[] abis = Build.SUPPORTED_ABIS;
				if (abis != null && abis.length > 0) {
					cpuAbi = abis[0];
				}
			}
		}
		
		return cpuAbi;
	}
	
	/**
	 * Never returns null. A missing or unreadable file gives an empty list, or whatever lines were
	 * read before the error.
	 */
	private static List<String> readLines(String pathName) {
		
		List<String> lines = new ArrayList<String>();
		
	    BufferedReader reader = null;
	    try {
	        
	        reader = new BufferedReader(new FileReader(pathName));
	        String line = reader.readLine();
	        while (line != null) {
	            lines.add(line);
	            line = reader.readLine();
	        }
	    } catch (Throwable e) {
	        LOG.e(e);
	    } finally {
	        if (reader != null) {
	            try {
	                reader.close();
	            } catch (IOException e) {
	                LOG.e(e);
	            }
	        }
	    }
	    
	    return lines;
	}

	public static String getCpuHardware() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(CPU)) {
			if (TextUtils.isEmpty(cpuHardwareName)) {
			
				List<String> rawCpuInfo = readLines("/proc/cpuinfo");
				
				for (String s : rawCpuInfo) {
					// Takes the first line naming either "Hardware" or "model name" and keeps the
					// text between its first and second colon, including the leading space. For
					// example, "Hardware\t: XYZ" yields " XYZ".
					if (s.contains("Hardware") || s.contains("model name")) {
						
						cpuHardwareName = s.split(":")[1];
						break;
					}
				}
			}

		}
		return cpuHardwareName;
	}
	
	public static String getCpuMaxFreq() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(CPU)) {
			if (TextUtils.isEmpty(cpuMaxFreq)) {
				// Only cpu0 is read, and the raw kernel string, in kHz, is stored without
				// conversion. An unreadable file leaves "" and is read again on the next call.
				List<String> rawCpuInfo = readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
				if (rawCpuInfo != null && !rawCpuInfo.isEmpty()) {
					cpuMaxFreq = rawCpuInfo.get(0);
				}
			}

		}
		return cpuMaxFreq;
	}
	
	public static String getCpuMinFreq() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(CPU)) {
			if (TextUtils.isEmpty(cpuMinFreq)) {
				List<String> rawCpuInfo = readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
				if (rawCpuInfo != null && !rawCpuInfo.isEmpty()) {
					cpuMinFreq = rawCpuInfo.get(0);
				}
			}

		}
		return cpuMinFreq;
	}
	
	public static String getRamSize() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(RAM_SIZE)) {
			// "0" marks the value as not loaded. readTotalMemory also returns "0" on failure, so a
			// failed read is retried on later calls.
			if ("0".equals(ramSize)) {
				ramSize = readTotalMemory(AppContextProvider.getContext());
			}
		}
		return ramSize;
	}
	
	/**
	 * Total memory in MB, read from the first line of /proc/meminfo.
	 */
	private static String readTotalMemory(Context context) {
		// Reads only the first line, MemTotal. For example, "MemTotal: 3824512 kB" splits into
		// parts[1] = "3824512" in kB.
		String totalMemory = null;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");

			BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
			String firstLine = localBufferedReader.readLine();

			if (!TextUtils.isEmpty(firstLine)) {
				String[] parts = firstLine.split("\\s+");
				totalMemory = parts[1];
			}

			localBufferedReader.close();
		} catch (Exception e) {
			LOG.e(e);
		}

		// kB divided by 1024 is rounded up to whole MB, so 3824512 / 1024 = 3734.875 gives "3735".
		// A line that could not be read gives "0".
		return String.valueOf(
				totalMemory != null 
				? (int) Math.ceil(new Float(Float.valueOf(totalMemory) / (1024)).doubleValue()) 
				: 0);
	}
	
	/**
	 * Size of the data partition in MB.
	 */
	private static void loadAvailRamSize() {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());

			long count = stat.getBlockCount();
			long size = stat.getBlockSize();
			
			// Multiplying block count by block size gives bytes, and shifting right by 20 divides
			// by 1,048,576 into MB. For example, 1,000,000 blocks of 4096 bytes are 4,096,000,000
			// bytes, giving 3906.
			availRamSize = Long.toString((count * size) >> 20);
			
		} catch (Exception e) {
	        LOG.e(e);
		}
	}
	
	/**
	 * Size of the external storage in MB.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static void loadSdcardSize() {
		try {
			// Set to "0" before reading, so any failure leaves the not-loaded marker and
			// getSdcardSize tries again later.
			sdcardSize = "0";
			
			File data = Environment.getExternalStorageDirectory();
			if (data != null) {
				StatFs statFs = new StatFs(data.getPath());
				long blockSize = 0L;
				long totalSize = 0L;
				// The long-returning StatFs methods exist from API 18. Older releases use the int
				// versions, widened to long before multiplying.
				if (Build.VERSION.SDK_INT >= 18) {
					blockSize = statFs.getBlockSizeLong();
					totalSize = statFs.getBlockCountLong();
				}
				else {
					blockSize = (long)statFs.getBlockSize();
					totalSize = (long)statFs.getBlockCount();
				}
				
				sdcardSize = Long.toString((totalSize * blockSize) >> 20);
			}

		} catch (Exception e) {
			LOG.e(e);
		}
	}
	

	public static String getAvailRamSize() {
		// The whitelist key here is the literal "availRamSize", while toFullJson stores the value
		// under the totalSize key.
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList("availRamSize")) {
			if ("0".equals(availRamSize)) {
				loadAvailRamSize();
			}
		}
		return availRamSize;
	}
	
	public static String getSdcardSize() {
		if (XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(SDCARD_SIZE)) {
			if ("0".equals(sdcardSize)) {
				loadSdcardSize();
			}
		}
		return sdcardSize;
	}
	
	public static String getOglVersion() {
		return oglVersion;
	}
	
	/**
	 * Returns only the major OpenGL ES version. 1 is returned when nothing better can be
	 * determined.
	 */
	private static int getOpenGlVersion(Context ctx) {
		try {
            FeatureInfo[] fis = ctx.getPackageManager().getSystemAvailableFeatures();
            if (fis != null && fis.length > 0) {
				// The feature entry without a name carries the OpenGL ES version
				for (FeatureInfo fi : fis) {
					if (fi.name == null) {
						// A reqGlEsVersion of 0 is treated as version 1.
						return fi.reqGlEsVersion != 0 ? getMajorVersion(fi.reqGlEsVersion) : 1;
					}
				}
				
				return 1; //default for all devices is v1
            }

        } catch (Throwable t) {
        	LOG.w(t);
        }
        
		return 1; //default for all devices is v1
	}
	
	private static int getMajorVersion(int glEsVersion) {
        // The major version sits in the upper 16 bits and the minor version in the lower 16. For
        // example, 0x00030002 (ES 3.2) gives 3.
        return (glEsVersion & 0xffff0000) >> 16;
    }
	
	/**
	 * osName copied PLATFORM's value when the class was loaded, so later assignments to the public
	 * PLATFORM field do not change what this returns.
	 */
	public static String getOsName() {
		return osName;
	}

	public static String getScreenWidth() {
		return screenWidth;
	}

	public static String getScreenHeight() {
		return screenHeight;
	}
	
	public static String getResolution() {
		return resolution;
	}

	public static String getUtdid() {
		return utdid;
	}
	
	public static String getRunUuid() {
		// reset() never blanks this field, so the branch only guards against an empty value.
		// Normally the UUID created at class load is returned.
		if (TextUtils.isEmpty(runUuidValue)) {
			runUuidValue = java.util.UUID.randomUUID().toString();
		}
		
		return runUuidValue;
	}

	/**
	 * Clears the cached values so init collects them again. It leaves the run UUID, the OAID, the
	 * screen width and height, and the CPU hardware and frequency caches untouched.
	 */
	private static void reset() {
		utdid = "";

		timeZoneName = "";
		deviceIdType = "";
		deviceIdValue = "";
		gaidValue = "";
		deviceImei = "";
		imsi = "";
		androidLevel = "";
		brandName = "";
		macAddress = "";
		modelName = "";
		hardwareName = "";
		cpuAbi = "";
		sdcardSize = "0";
		networkType = "";
		oglVersion = "";
		simOperator = "";
		ramSize = "0";
		resolution = "";
		phoneNumber = "";
		availRamSize = "0";
		languageCode = "";
		countryCode = "";
		latitudeValue = "0.0";
		longitudeValue = "0.0";
		ipAddress = "0:0:0:0";
		userAgent = "";
	}
	
	public static void loadAdvertisingId() {
		// Runs as a higher-priority network task, so the advertising ID arrives some time after
		// this returns. A failure is logged and leaves the reset values in place.
		TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.NETWORK, NGRunnablePriority.HIGHER) {
		    @Override
		    public void run() {
		        try {
		        	gaidValue = GoogleAdIdClient.getAdvertisingIdInfo(AppContextProvider.getContext()).getId();
		        	deviceIdValue = gaidValue;
		        	deviceIdType = GAID;
		        }
		        catch (Exception ex) {
		            LOG.e(LOG_TAG + "prepareAdvertisingId failed:" + ex.getMessage());
		        }
		    }
		});
	}

	private static void loadOaid(final Context context) {
		// The OAID is requested only on API 26 or later, and only when the imei key is
		// whitelisted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		if (!XDataSdkImpl.getInstance().getConfig().isFieldInWhiteList(IMEI)) {
			return;
		}
		// Each call made while oaid is still null schedules its own fetch.
		if (oaid == null) {
			TaskExecutor.executeTask(new NGRunnable(NGRunnableEnum.NETWORK, NGRunnablePriority.HIGHER) {
				@Override
				public void run() {
					oaid = OAIDUtil.getOAID(context);
				}
			});
		}
	}
	
	public static void init(Context context, InitParam info) {
		// reset() runs first so no stale values survive. The OAID and advertising ID lookups then
		// start before the remaining work so they run in the background meanwhile.
		reset();
		loadOaid(context);
		loadAdvertisingId();
		// utdid and the time zone are collected before the context check, so they are filled even
		// when context is null.
		utdid = UTDevice.getUtdid(AppContextProvider.getAppContext());

		// The short standard-time name, without daylight saving, whose text depends on the default
		// locale.
		timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		if(!TextUtils.isEmpty(timeZoneName)) {
			// Chinese display name of Greenwich Mean Time
			timeZoneName = timeZoneName.replace("\u683c\u6797\u5c3c\u6cbb\u6807\u51c6\u65f6\u95f4","GMT");
		}

		if (context == null) {
			// Returning here leaves userAgent, oglVersion and languageCode at the values set by
			// reset(), and keeps the screen size from any earlier init.
			InfoLogger.log("AccountInfo", "InitParam is null");
			return;
		}
		
		// The user agent and language come from AppContextProvider's context, not the context
		// argument.
		userAgent = loadUserAgent(AppContextProvider.getContext());
		oglVersion = Integer.toString(getOpenGlVersion(context));
		languageCode = AppContextProvider.getContext().getResources().getConfiguration().locale.getLanguage();

		// The larger dimension always becomes the width, whatever the orientation. For example,
		// portrait metrics of 1080x2340 store width "2340", height "1080" and resolution
		// "2340*1080".
		int n = context.getResources().getDisplayMetrics().widthPixels;
		if (n >= context.getResources().getDisplayMetrics().heightPixels) {
			screenWidth = String.valueOf(n);
			screenHeight = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
		}
		else {
			screenWidth = String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
			screenHeight = String.valueOf(n);
		}
		resolution = screenWidth + "*" + screenHeight;
	}
	
	private static String loadUserAgent(Context context) {
		// Before API 19 the user agent can only be read from a WebView instance, which has to be
		// created on the UI thread. From API 19 the static getDefaultUserAgent is used.
		if (Build.VERSION.SDK_INT < 19) {
			WebView webview = new WebView(context);
			WebSettings set = webview.getSettings();
			return set.getUserAgentString();
		}
		else {
			return WebSettings.getDefaultUserAgent(context);
		}
	}

	public JSONObject toDeviceJson() {
		JSONObject deviceJson = new JSONObject();
		try {
			// Called first so that deviceIdType and deviceIdValue reflect the pair written to the
			// JSON.
			Pair dvidPair = getDeviceIdPair();
			deviceJson.put(EnvironmentInfo.DEVICE_ID_TYPE, dvidPair.first);
			deviceJson.put(EnvironmentInfo.DEVICE_ID, dvidPair.second);
			deviceJson.put(EnvironmentInfo.IMEI, getDeviceImei(AppContextProvider.getContext()));
			deviceJson.put(EnvironmentInfo.GAID, getGaid());
			// When the OAID is still null, org.json's put removes the key, so the oaid entry is
			// missing until the background fetch has finished.
			deviceJson.put(EnvironmentInfo.OAID, getOaid(AppContextProvider.getContext()));
			deviceJson.put(EnvironmentInfo.UTDID, getUtdid());
			deviceJson.put(EnvironmentInfo.UUID, UserInfo.getUuid());

			deviceJson.put(EnvironmentInfo.OS, getOsName());
			deviceJson.put(EnvironmentInfo.BRAND, getBrand());
			deviceJson.put(EnvironmentInfo.MODEL, getModel());
			deviceJson.put(EnvironmentInfo.FR, getAndroidLevel());
			deviceJson.put(EnvironmentInfo.RES, getResolution());
			deviceJson.put(EnvironmentInfo.CPU, getCpuAbi());

		} catch (JSONException e) {
		}

		return deviceJson;
	}

	public JSONObject toFullJson() {
		JSONObject envJson = toDeviceJson();
		try {
			envJson.put(CPU_HARDWARE, getCpuHardware());
			envJson.put(CPU_MAX_FREQ, getCpuMaxFreq());
			envJson.put(CPU_MIN_FREQ, getCpuMinFreq());
			envJson.put(RAM_SIZE, getRamSize());
			// The totalSize key carries the data-partition size in MB from getAvailRamSize.
			envJson.put(TOTAL_SIZE, getAvailRamSize());
			envJson.put(SDCARD_SIZE, getSdcardSize());
			envJson.put(OGL_VER, getOglVersion());
			envJson.put(NET, getNetworkName());
			envJson.put(MAC, getMacAddress2());
			envJson.put(IMSI, getImsi());
			// Writes to the same imei key that toDeviceJson already filled.
			envJson.put(IMEI, getDeviceImei(AppContextProvider.getContext()));
			envJson.put(PHONE, getPhoneNumber());
			envJson.put(HWF, getHardware());
			envJson.put(IP, getIpAddress());
			envJson.put(COUNTRY, getCountryCode());
			envJson.put(LANGUAGE, getLanguage2());
			envJson.put(LONGITUDE, getLongitude(AppContextProvider.getContext()));
			envJson.put(LATITUDE, getLatitude(AppContextProvider.getContext()));
			envJson.put(TIME_ZONE, getTimeZone());
			// Stored as the string "true" or "false".
			envJson.put(IS_SIMULATOR, String.valueOf(SimulatorUtil.isSimulator()));
			envJson.put(UA, getUserAgent());
		} catch (JSONException e ) {

		}
		return envJson;
	}
}
