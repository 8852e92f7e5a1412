/*
 * Holds the host application's package name, version name and code, install time, screen
 * orientation and SDK-identifying values in static fields. init fills them once from the context
 * and InitParam, and static getters read them back. toJson packages the package name, version
 * code, version name, SDK version and install time as one JSON object.
 */
package cn.melbenex.sdk.device.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.utils.DateUtil;

import cn.dallevan.aclog.log.NGLog;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo {

	private static String appVersionName = "";
	/**
	 * A placeholder until init. After init it holds the formatted install time, or "" if the
	 * lookup failed.
	 */
	private static String installTime = "1900-01-01 00:00:00";
	private static String versionCode = "";
	private static String sdkVersion = "0.0.0";
	private static String orientation = "L";
	private static String packageName = "";
	private static String appId = "";
	private static String gameId = "";
	/**
	 * A default that init replaces only when InitParam supplies a non-empty bizSrc.
	 */
	private static String bizSrc = "abcsdk";

	private static NGLog LOG = NGLog.createNGLog(GameInfo.class.getName());
	private static String instanceId = java.util.UUID.randomUUID().toString();

	public static final String PKG_NAME = "pkgName";
	public static final String VER_CODE = "verCode";
	public static final String APP_VER = "appVer";
	public static final String SDK_VER = "sdkVer";
	public static final String INSTALL_TIME = "installTime";

	public JSONObject toJson() {
		JSONObject gameJson = new JSONObject();
		try {
			gameJson.put(PKG_NAME, getPackageName());
			gameJson.put(VER_CODE, getVersionCode());
			gameJson.put(APP_VER, getAppVersion());
			gameJson.put(SDK_VER, getSdkVersion());
			gameJson.put(INSTALL_TIME, getInstallTime());
		} catch (JSONException e) {}
		return gameJson;
	}

	public static String getAppVersion() {
		return appVersionName;
	}
	
	public static String getInstallTime() {
		return installTime;
	}
	@SuppressLint("SimpleDateFormat")
	private static String loadInstallTime(Context context) {
		String installDateStr = "";
		try {
	        PackageManager pm = context.getPackageManager();
	        
	        PackageInfo pInfo = pm.getPackageInfo(
	        		context.getPackageName(), 0);
			
			// Before Gingerbread, PackageInfo lacks firstInstallTime, so the APK file's
			// last-modified time stands in for the install time. Both branches format the time as
			// yyyy-MM-dd HH:mm:ss.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Date installDate = new Date(pInfo.firstInstallTime);
				installDateStr = DateUtil.format(installDate, 
	                	"yyyy-MM-dd HH:mm:ss");
			}
			else {
				ApplicationInfo appInfo = pInfo.applicationInfo;
				File f = new File(appInfo.sourceDir);
				Date installDate = new Date(f.lastModified());
				installDateStr = DateUtil.format(installDate, 
	                	"yyyy-MM-dd HH:mm:ss");
			}

		} catch (Throwable e) {
        	LOG.e(e);
        }
        
        return installDateStr;
	}

	public static String getVersionCode() {
		return versionCode;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}
	
	public static String getOrientation() {
		return orientation;
	}
	
	public static String readVersionName(Context context) {
		String versionName = "";
		try {
	        PackageManager pm = context.getPackageManager();
	        
	        PackageInfo pInfo = pm.getPackageInfo(
	        		context.getPackageName(), 0);
			
			// Any failure is logged and the method returns "".
			versionName = pInfo.versionName;
		} catch (Throwable e) {
        	LOG.e(e);
        }
        
        return versionName;
	}
	
	public static String readVersionCode(Context context) {
		String versionCode = "";
		try {
	        PackageManager pm = context.getPackageManager();
	        
	        PackageInfo pInfo = pm.getPackageInfo(
	        		context.getPackageName(), 0);
			
			// The integer version code as a decimal string, for example 42 gives "42", or "" when
			// the lookup fails.
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (Throwable e) {
        	LOG.e(e);
        }
        
        return versionCode;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getAppId(){
	    return appId;
    }

    public static String getGameId(){
	    return gameId;
    }
    public static String getBizSrc() {
    	return bizSrc;
	}

	/**
	 * A null context leaves every field at its default. A null InitParam still lets the
	 * package-based fields and orientation be set. Each InitParam value replaces a default only
	 * when non-empty, so defaults such as "abcsdk" and "0.0.0" otherwise survive.
	 */
	public static void init(Context context, InitParam info) {
		if (context == null) {
			InfoLogger.log("GameInfo", "context is null");
			return;
		}

		packageName = context.getPackageName();
		installTime = loadInstallTime(context);
		appVersionName = readVersionName(context);
		versionCode = readVersionCode(context);

		int screenOrientation = context.getResources().getConfiguration().orientation;
		// Only landscape and portrait change the field. Any other value, such as undefined, keeps
		// the previous setting, which is "L" by default.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "L";
		}
		else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = "P";
		}

		if (info == null) {
			InfoLogger.log("GameInfo", "InitParam is null");
			return;
		}

		if (!TextUtils.isEmpty(info.bizSrc)) {
			bizSrc = info.bizSrc;
		}

		if(!TextUtils.isEmpty(info.gameId)) {
		    gameId = info.gameId;
        }

        if(!TextUtils.isEmpty(info.appId)) {
            appId = info.appId;
        }

		if (!TextUtils.isEmpty(info.sdkVer)) {
			sdkVersion = info.sdkVer;
		}

	}
}
