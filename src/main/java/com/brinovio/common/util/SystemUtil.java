/*
 * Static helpers for device and window tasks: delayed garbage collection on a background handler,
 * vibration, status bar and soft keyboard control, opening the app's settings screen, OS version
 * and brand checks, and CPU core counting. The core count, the status bar height and the version-4
 * check are each computed once and kept in static fields with a has-checked flag, so later calls
 * return the first answer. The date-format cache and the GC handler are also static state shared
 * by every caller.
 */
package com.brinovio.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.brinovio.common.util.device.PhoneType;
import com.brinovio.common.util.device.PhoneTypeUtil;
import com.brinovio.common.util.string.StringUtils;
import com.brinovio.common.util.thread.ThreadManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class SystemUtil {

	public static long sUnusedIndex = 0;
	private final static String TAG = "SystemUtilImpl";

	final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	
	/**
	 * Print(show) debug log.<br/>
	 * It is a constant,default value is false.You should pay attention to this.<br/>
	 */
	private static final boolean DEBUG = false;
	
	/**
	 * A single shared Runnable instance, so cancelGc can remove what gc posted; two gc calls
	 * before it runs queue two collections.
	 */
	private static Runnable sGcRunnable = new GcRunable();
	private static Handler sGcHandler = null;

	static class GcRunable	implements Runnable {

		public void run() {
			System.gc();
		}
	}

	/**
	 * Schedules System.gc on the background looper after delay milliseconds, creating the handler
	 * first if needed.
	 */
	public static void gc(long delay) {
		createGCHandler();
		sGcHandler.postDelayed(sGcRunnable, delay);
	}

	public static void cancelGc() {
		createGCHandler();
		sGcHandler.removeCallbacks(sGcRunnable);
	}

	/**
	 * Created lazily on ThreadManager's background looper, then reused by gc and cancelGc.
	 */
	public static void createGCHandler() {
		if (sGcHandler == null) {
			sGcHandler = new HandlerEx(SystemUtil.class.getName(), ThreadManager.getBackgroundLooper());
		}
	}

	public static void shortVibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	public static boolean canUseTransparentStatusBar() {
		return Build.VERSION.SDK_INT >= 19;
	}
	
	public static void configTransparentStatusBar(Window window) {
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set in both branches because context need not be an Activity; any
	 * Throwable, such as no matching settings screen, is printed and swallowed.
	 */
	public static void jumpToAppDetailsSetting(Context context) {

		try {
			if (Build.VERSION.SDK_INT >= 9) {
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package", context.getPackageName(), null);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(uri);
				context.startActivity(intent);
			} else {
				// Before API 9 the details screen is opened by explicit component name, with the
				// package passed in the pkg extra.
				Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtra("pkg", context.getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
	}

	public enum ButtonOrder {
		LEFT_TO_RIGHT, RIGHT_TO_LEFT,
	}

	/**
	 * Below API 11 returns LEFT_TO_RIGHT, otherwise RIGHT_TO_LEFT.
	 */
	public static ButtonOrder getButtonOrder() {
		if (Build.VERSION.SDK_INT < 11) {
			return ButtonOrder.LEFT_TO_RIGHT;
		} else {
			return ButtonOrder.RIGHT_TO_LEFT;
		}

	}

	public static boolean isButtonOrderLeftToRight() {
		return getButtonOrder() == ButtonOrder.LEFT_TO_RIGHT;
	}
	private static int sCpuCoreCount = 1;
	private static boolean sHasInitCpuCoreCount = false;
	private static final String CPU_INFO_CORE_COUNT_FILE_PATH = "/sys/devices/system/cpu/";
	
	/**
	 * Marks the core count as already known and fixes it at 2, so getCpuCoreCount skips the sysfs
	 * scan.
	 */
	public static void mock() {
		sHasInitCpuCoreCount = true;
		sCpuCoreCount = 2;
	}

	/**
	 * Counts entries in /sys/devices/system/cpu/ whose names are cpu followed by digits: cpu0
	 * through cpu7 give 8, while cpufreq and cpuidle are excluded. If the listing is null or
	 * throws, the previous value, initially 1, stays; the result is raised to at least 1 and
	 * cached even after a failure.
	 */
	public static int getCpuCoreCount() {
		if (sHasInitCpuCoreCount) {
			return sCpuCoreCount;
		}
		
		try {

			final class CpuFilter implements FileFilter {
				public boolean accept(File pathname) {
					try {

						if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
							return true;
						}
					} catch (Throwable tr) {
						Should.fail(tr.toString());
					}
					return false;
				}
			}

			File dir = new File(CPU_INFO_CORE_COUNT_FILE_PATH);

			File[] files = dir.listFiles(new CpuFilter());
			if (files != null) {
				sCpuCoreCount = files.length;
			}


        } catch (Throwable tr) {
        	Should.fail(tr.toString());
        }

		if (sCpuCoreCount < 1) {
			sCpuCoreCount = 1;
		}
		sHasInitCpuCoreCount = true;
		return sCpuCoreCount;
	}

	private static boolean sHasCheckStatusBarHeight = false;
	private static int sStatusBarHeight = 0;

	/**
	 * Reads the platform's internal status_bar_height dimension by reflection and converts it to
	 * pixels. On any exception it falls back to guessStatusBarHeight; either way the value is
	 * cached and never reread.
	 */
	public static int getStatusBarHeight(Context context) {

        if (sHasCheckStatusBarHeight) {
            return sStatusBarHeight;
        }

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object instance = c.newInstance();
			Field field = c.getField("status_bar_height");
			int id = (Integer) field.get(instance);
			sStatusBarHeight = context.getResources().getDimensionPixelSize(id);
            sHasCheckStatusBarHeight = true;

		} catch (Exception e) {
			sStatusBarHeight = guessStatusBarHeight(context);
            sHasCheckStatusBarHeight = true;
			Should.fail(e.toString());
		}
		return sStatusBarHeight;
	}
	
	/**
	 * Assumes 25dp: at density 3.0 this is Math.round(75.0) = 75 px. A null context or a failure
	 * gives 0.
	 */
	private static int guessStatusBarHeight(Context context) {
		
		int mGuessHeight = 0;
		if (context != null) {
			try {
				mGuessHeight = Math.round(25 * context.getResources().getDisplayMetrics().density);
			} catch (Exception e) {
				Should.fail(e.toString());
				mGuessHeight = 0;
			}
			
		}
		return mGuessHeight;
	}

	private static boolean sIsRomMainVersionAtLeast4 = true;
	private static boolean sHasCheckedIsRomMainVersionAtLeast4 = false;
	/**
	 * The static result starts true and becomes false when the release's major version is below 4
	 * or SDK_INT is below 14, or when SDK_INT is 14 to 19 and android.view.DisplayList cannot be
	 * loaded; otherwise the initial true is kept. The answer is computed once and cached.
	 */
	public static boolean isRomMainVersionAtLeast4() {
        if (sHasCheckedIsRomMainVersionAtLeast4) {
            return sIsRomMainVersionAtLeast4;
        }
		// Takes the leading digits of RELEASE as the major version; two or more digits mean 10 or later.
		final String sdkVer = Build.VERSION.RELEASE;
		// For example "4.4" passes on its first digit, while "2.3" gives 2 and a non-digit second
		// character, so it fails.
		final char mainVer = sdkVer.trim().charAt(0);
		boolean isRomMainVersionAtLeast4 = false;
		if (Character.getNumericValue(mainVer) >= 4
				|| (Character.isDigit(mainVer) && sdkVer.trim().length() > 1 && Character.isDigit(sdkVer.trim().charAt(1)))) {
			isRomMainVersionAtLeast4 = true;
		}
		int sdkInt = Build.VERSION.SDK_INT;
		if (isRomMainVersionAtLeast4 && sdkInt >= 14) {
			if (sdkInt < 20) {
				String className = "android.view.DisplayList";
				Class<?> displayListClass = null;
				try {
					displayListClass = Class.forName(className);
				} catch (Throwable tiger) {
				}
				if (displayListClass == null) {
					sIsRomMainVersionAtLeast4 = false;
				}

			}
		} else {
			sIsRomMainVersionAtLeast4 = false;
		}
        sHasCheckedIsRomMainVersionAtLeast4 = true;
		return sIsRomMainVersionAtLeast4;
	}
	
	public static boolean isRomMainVersionAtLeast7() {
		//24是序列号，大于该序列号表示是7.0以上的版本
		return Build.VERSION.SDK_INT >= 24;
	}

	/**
	 * Increments sUnusedIndex and wraps it to 0 on reaching 10, keeping it within 0 to 9.
	 */
	public static void debug() {
		int debugRange = 10;
		sUnusedIndex++;
		if (sUnusedIndex == debugRange)
			sUnusedIndex = 0;
	}

	/**
	 * Only WindowManager.LayoutParams are changed. Types 1 to 99 are the application window range,
	 * whose token is cleared. For TYPE_APPLICATION the flags mirror the context's Activity: if its
	 * window is fullscreen, or the context is not an Activity, FLAG_FULLSCREEN is set and
	 * FLAG_FORCE_NOT_FULLSCREEN cleared; otherwise the reverse.
	 */
	public static void decorateWindowLayoutParams(Context context, ViewGroup.LayoutParams params) {
		if (params instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams wparams = (WindowManager.LayoutParams) params;
			if ((wparams.type >= 1) && (wparams.type <= 99)) {
				wparams.token = null;
			}

			if (wparams.type == WindowManager.LayoutParams.TYPE_APPLICATION) {
				if (!SystemUtil.isSysStatusBarShowing(context)) {
					wparams.flags &= ~WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
					wparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				} else {
					wparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					wparams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
				}
			}
		}
	}

	/**
	 * Non-Activity contexts count as not showing, which makes decorateWindowLayoutParams choose
	 * fullscreen.
	 */
	private static boolean isSysStatusBarShowing(Context context) {
		if (context instanceof Activity) {
			Activity act = (Activity) context;
			return ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return false;
	}
	
	/**
	 * Hides the keyboard attached to view's window only while the input method manager reports
	 * active; null arguments do nothing.
	 */
	public static void hideInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	public static void showInputMethod(Context context) {

    	InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// toggleSoftInput flips the current state rather than forcing the keyboard open, so a
    	// keyboard shown implicitly can be hidden instead.
    	inputMgr.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Clears the force-not-fullscreen flag before adding FLAG_FULLSCREEN, the same pair
	 * decorateWindowLayoutParams sets.
	 */
	public static void hideSystemStatusBar(Activity act) {
		Window mWindow = act.getWindow();
		mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	public static boolean isSystemStatusBarShowing(Activity act) {
		return ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Formats keyed by pattern, used only on the main thread; the HashMap has no locking, so
	 * callers on other threads never touch it.
	 */
	private static HashMap<String,SimpleDateFormat> mSimpleDateFormatCache =  new HashMap<String,SimpleDateFormat>();
	
	/**
	 * Returns a shared instance on the main thread and a new one elsewhere, since SimpleDateFormat
	 * keeps mutable state while formatting; callers must not change the shared instance's
	 * settings. Both paths use Locale.CHINA.
	 */
	public static SimpleDateFormat getSimpleDateFormat(String format){
	    if(!ThreadManager.isMainThread()){
	        return new SimpleDateFormat(format, Locale.CHINA);
	    }
	    SimpleDateFormat simpleDateFormat = mSimpleDateFormatCache.get(format);
	    if(simpleDateFormat == null){
	        simpleDateFormat = new SimpleDateFormat(format, Locale.CHINA);
	        mSimpleDateFormatCache.put(format, simpleDateFormat);
	    }
	    return simpleDateFormat;
	}
	
	public static boolean isMIBrand(){
	    // An exact, case-sensitive brand match, unlike the other brand checks, which ignore case.
	    return "Xiaomi".equals(Build.BRAND);
	    
	}
	public static boolean isSmartisanBrand(){
	    return StringUtils.equalsIgnoreCase("smartisan", Build.BRAND);
	}
	
	public static boolean isHuaweiBrand(){
	    // True for either of two brand names, ignoring case.
	    return StringUtils.equalsIgnoreCase("huawei", Build.BRAND) || StringUtils.equalsIgnoreCase("honor", Build.BRAND);
	}
	
	public static boolean isMotoGBrand(){
	    // The brand, the model substring MotoE2 and API 21 or later must all hold.
	    return ("motorola".equalsIgnoreCase(Build.BRAND)) 
	            && Build.MODEL.contains("MotoE2")
	            && Build.VERSION.SDK_INT >= 21;
	}
	
	
	
	/**
	 * 返回当前是否 MIUI V5
	 */
	public static boolean isMiUIV5() {
		return checkSystemVersionName(KEY_MIUI_VERSION_NAME, "V5");
	}

	public static boolean isMiUIV6() {
		return checkSystemVersionName(KEY_MIUI_VERSION_NAME, "V6");
	}


	/**
	 * Miui 版本 6 以上
	 */
	public static boolean isMiUIV6orAbove() {
		// Matches only V6, V7 and V8.
		return checkSystemVersionName(KEY_MIUI_VERSION_NAME, "V6", "V7", "V8");
	}

	/**
	 * 判断miui的系统版本名
	 * 
	 * @param key
	 *            {@link #KEY_MIUI_VERSION_NAME}
	 */
	private static boolean checkSystemVersionName(String key, String... valueArray) {
		try {
			// Matching ignores case, so a value of v6 matches V6; only the listed names count, and
			// an IOException while reading properties gives false.
			PhoneTypeUtil.BuildProperties prop = PhoneTypeUtil.BuildProperties.newInstance();
			String value = prop.getProperty(key, "");
			for (String va : valueArray) {
				if (va.equalsIgnoreCase(value)) {
					return true;
				}
			}
			return false;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isVivoBrand() {
		// Compares the PhoneType derived from the brand rather than the raw string.
		return PhoneType.VIVO == PhoneType.getPhoneTypeByBrand(Build.BRAND);
	}
}
