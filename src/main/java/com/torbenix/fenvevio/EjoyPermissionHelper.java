/*
 * Checks runtime permissions, asks for one permission at a time, and can open this app's system
 * settings page. requestPermission compares the platform's rationale flag with the value it stored
 * on the previous call for the same permission. When that flag turns from true to false, it treats
 * the permission as blocked from further prompts and skips the request.
 */
package com.torbenix.fenvevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class EjoyPermissionHelper {
	/**
	 * Request code for the permission dialog; FenveVio.onActivityResult returns early on this
	 * code, so SDKProxy never receives it.
	 */
	public static int REQUEST_PERMISSION_CODE = 0x539;
	public static int PERMISSION_STATE_SHOW_REQ = 0;
	public static int PERMISSION_STATE_NEVER_SHOW_REQ = 1;  // 拒绝并且勾选了不再提示
	private static String SERVICE_KEY = "FenveVioPermissionHelper";

	public static boolean checkPermission(Context context, String permission) {
		int res = ContextCompat.checkSelfPermission(context, permission);
		// Fallback used only if the package lookup fails; on API 23 and above it sends the check
		// through PermissionChecker.
		int targetSdkVersion = 19;
		try {
			targetSdkVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Below API 23 the ContextCompat result stands. On 23 and above, apps targeting M or later
		// ask the Context directly, and older targets use PermissionChecker.
		if (Build.VERSION.SDK_INT >= 23) {
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				res = context.checkSelfPermission(permission);
			} else {
				res = PermissionChecker.checkSelfPermission(context,permission);
			}
		}
		return res == PackageManager.PERMISSION_GRANTED;
	}

	/*
	 * shouldShowRequestPermissionRationale返回false有如下三种情况:
   	 * 1：一次都没有request过该权限，ActivityCompat.requestPermissions方法内部请求系统弹窗；
   	 * 2：禁止使用，同时勾选了`下次不再提示`；
   	 * 3：系统禁止使用，比如设备管理器开启了设备使用安全选项
     */
	public static int requestPermission(Activity context, String permission) {
		boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
		boolean lastShouldRequest = EjoyPermissionHelper.getLastRequestState(permission);
		// Example: the first call sees false and false, stores false and requests. After a denial
		// it sees true, stores true and requests again. After a denial with do-not-ask ticked the
		// flag is false while the stored value is true, so it returns NEVER_SHOW and stores
		// nothing, and later calls repeat that.
		if (lastShouldRequest && !shouldRequest) {
			return PERMISSION_STATE_NEVER_SHOW_REQ;
		}
		EjoyPermissionHelper.setLastRequestState(permission, shouldRequest);
		ActivityCompat.requestPermissions(context, new String[]{permission}, REQUEST_PERMISSION_CODE);
		return PERMISSION_STATE_SHOW_REQ;
	}

     /**
     * 直接跳到app设置界面(SettingsActivity)
     */
	public static void gotoAppSettings(Activity context) {
		Uri packageURI = Uri.fromParts("package", context.getPackageName(), null);
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		context.startActivity(intent);
	}

	private static boolean getLastRequestState(String k) {
		return getKey(SERVICE_KEY, k, false);
	}

	private static void setLastRequestState(String k, boolean b) {
		setKey(SERVICE_KEY, k, b);
	}

	/**
	 * Flags live in a private preferences file named by SERVICE_KEY, keyed by permission name.
	 * They use FenveVio's activity, so FenveVio must have been initialised first.
	 */
	private static boolean getKey(String mKey,String k,boolean defaultVal){
		Context ctx = FenveVio.getInstance().getCtx();
		SharedPreferences sp = ctx.getSharedPreferences(mKey,0);
		return sp.getBoolean(k,defaultVal);
	}
	private static void setKey(String mKey,String k,boolean v){
		Context ctx = FenveVio.getInstance().getCtx();
		SharedPreferences sp = ctx.getSharedPreferences(mKey,0);
		// commit() writes synchronously, so the flag is saved before requestPermissions runs.
		sp.edit().putBoolean(k,v).commit();
	}

}
