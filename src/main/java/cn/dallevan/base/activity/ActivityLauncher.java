/*
 * Starts activities from the application context, either directly or through a proxy Activity
 * whose intent carries the real target and a fullscreen hint. When the activity cannot be found,
 * the exception is caught and the method returns false instead of throwing.
 */
package cn.dallevan.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.dallevan.base.activity.proxy.BridgeActivity;
import cn.dallevan.base.utils.AppContextHelper;

/**
 * 启动Activity的工具类,可通过代理Activity启动目标页面
 */
public class ActivityLauncher {
	public static boolean launchProxy(String className, String activityName, Bundle bundle) {
		try {
			// Catches any Throwable from building or starting the intent, so the caller only sees
			// false.
			return startActivity(buildProxyIntent(className, activityName, bundle));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean startActivitySafely(Context context, Intent intent) {
		if (context != null && intent != null) {
			try {
				// Only ActivityNotFoundException is caught here; a null context or intent returns
				// false without trying.
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

    /**
     * 启动代理Activity,获取Result值
     */
	public static boolean startProxyActivityForResult(Activity activity, int code, String className, String activityName, Bundle bundle) {
		Intent intent = buildProxyIntent(className, activityName, bundle);
		return startActivityForResultSafely(activity, code, intent);
	}

	public static boolean startActivityForResultSafely(Activity context, int code, Intent intent) {
		if (context != null && intent != null) {
			try {
				context.startActivityForResult(intent, code);
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean startActivity(Intent intent) {
		return startActivitySafely(AppContextHelper.appContext(), intent);
	}

	private static Intent buildProxyIntent(String className, String activityName, Bundle bundle) {
		Intent intent = new Intent();
		// NEW_TASK is needed because startActivity launches from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("className", BridgeActivity.class.getName());
		intent.putExtra("targetClassName", activityName);
		// Keys keep the arguments as passed: className goes under packageName and activityName
		// under targetClassName.
		intent.putExtra("packageName", className);
		// Defaults to following fullscreen; the bundle's extras are merged afterwards and can
		// replace it.
		intent.putExtra("followTopActivityFullScreen", true);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Must run after the merge, because it recalculates the flag only when the bundle did not
		// set it.
		applyFullScreenFlag(intent, bundle);
		intent.setClassName(AppContextHelper.appContext(), "cn.dallevan.base.activity.proxy.ProxyActivity");
		return intent;
	}

	private static void applyFullScreenFlag(Intent intent, Bundle bundle) {
		if (bundle == null) {
			return;
		}

		// Example: a bundle without the key and a resumed Activity with FLAG_FULLSCREEN gives
		// true, a non-fullscreen one gives false; a null bundle or no resumed Activity leaves the
		// default true.
		boolean onceNotFollow = bundle.containsKey("followTopActivityFullScreen");
		if (!onceNotFollow) {
			Activity topActivity = ActivityDetector.findResumedActivity();
			if (topActivity != null) {
				boolean isFullScreen = isFullScreen(topActivity);
				intent.putExtra("followTopActivityFullScreen", isFullScreen);
			}
		}
	}

	public static boolean isFullScreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
