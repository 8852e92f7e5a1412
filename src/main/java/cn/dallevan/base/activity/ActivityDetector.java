/*
 * Tracks which Activity is on top and whether the app is in the foreground, and passes these
 * changes to registered ActivityChangedListener objects. Lifecycle events come from one of two
 * sources. On Ice Cream Sandwich or later, a callback object is bound through reflection on a
 * class named by a string. Otherwise, a task polls every second for the resumed Activity. Both
 * sources feed onActivityChanged, notifyPaused and notifyDestroy, which update the shared
 * currentActivity and lifeCycle fields. A separate ForegroundPoller checks foreground state every
 * second, and while autoManage is true, detection starts when a listener is added and stops when
 * the last one is removed.
 */
package cn.dallevan.base.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ApplicationUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.ReflectionUtils;
import cn.dallevan.base.utils.UIHandler;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ActivityDetector 为SDK框架提供了Activity生命周期感知
 */
public class ActivityDetector {
	/**
	 * Delay in milliseconds between runs of pollTask, which reschedules itself after each run.
	 */
	private final static int pollIntervalMs = 1000;
	// 轮询任务
	private Runnable pollTask;

	// ActivityLifecycleCallback类名
	private final static String lifecycleCallbackClassName = "cn.dallevan.base.activity.ActivityLifecycleCallback";
	/**
	 * Last stage seen for currentActivity: RESUME when it is set and not finishing, PAUSE after
	 * notifyPaused, DESTROY otherwise; isResumed reads it.
	 */
	private ActivityLifeCycle lifeCycle;

	// 当前Activity
	private Activity currentActivity;
	// ActivityLifecycleCallback实例对象句柄
	private Object lifecycleCallbackHandle;
	// 是否已开始检测
	private boolean callbackRegistered;

	// 自动管理
	private boolean autoManage = true;
	/**
	 * Copy-on-write list, so a listener may add or remove listeners inside a callback without
	 * disturbing the loop that is notifying it.
	 */
	private List<ActivityChangedListener> listeners = new CopyOnWriteArrayList<ActivityChangedListener>();

	public ActivityDetector() {
		// Seeds currentActivity and lifeCycle from whatever Activity is resumed now, so queries
		// work before any event arrives; the value is null when none is found.
		setCurrent(findResumedActivity());
		// The foreground watcher is built here but does not poll until startDetect calls
		// startPolling.
		watcher = new ForegroundPoller();
	}

	private static class Holder {
		/**
		 * Created on the first getInstance call, when the JVM initializes Holder; class
		 * initialization makes this happen once even across threads.
		 */
		private static ActivityDetector instance = new ActivityDetector();
	}

	public static ActivityDetector getInstance() {
		return Holder.instance;
	}

	/**
	 * 提供一个cache方法,可用于缓存栈顶activity,使用范围比较有限
	 */
	public void setCurrentActivityIfNull(Activity activity) {
		// Only fills an empty slot: a known current Activity is never replaced and a null argument
		// is ignored.
		if (currentActivity == null && activity != null) {
			setCurrent(activity);
		}
	}

	private void notifyChanged(Activity oldActivity, Activity newActivity) {
		for (ActivityChangedListener listener : listeners) {
			listener.onChanged(oldActivity, newActivity);
		}
	}

	// 以下调用必须回调给所有ActivityChangedListener
	private void notifyDestroy(Activity activity) {
		for (ActivityChangedListener listener : listeners) {
			listener.onDestroy(activity);
		}
	}

	private void notifyPaused(Activity activity) {
		// The stage is set before listeners run, so isResumed already returns false inside
		// onPaused; the poll task also relies on this value to send pause only once.
		lifeCycle = ActivityLifeCycle.LIFE_ON_PAUSE;
		for (ActivityChangedListener listener : listeners) {
			listener.onPaused(activity);
		}
	}

	private void notifyForegroundChanged(boolean foreground) {
		for (ActivityChangedListener listener : listeners) {
			listener.onForegroundChanged(foreground);
		}
	}

	/**
	 * Activity 一经变化，调用notifyChanged方法
	 */
	private void onActivityChanged(Activity newActiviy) {
		// The same Activity seen again, as when it resumes after a pause, only recomputes
		// lifeCycle, moving it back to RESUME without any listener call; a switch from null also
		// counts as a change and reports null as the old Activity.
		if (currentActivity != newActiviy) {
			Activity oldActivity = currentActivity;
			setCurrent(newActiviy);
			notifyChanged(oldActivity, newActiviy);
		} else {
			updateLifeCycle(newActiviy);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void registerLifecycleCallback() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Started and Resumed both route to onActivityChanged, so the second of the pair for
			// one Activity only refreshes lifeCycle; Created, Stopped and SaveInstanceState do
			// nothing.
			Object callback = new ActivityDelegate() {
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				public void onActivityStarted(Activity activity) {
					onActivityChanged(activity);
				}

				public void onActivityResumed(Activity activity) {
					onActivityChanged(activity);
				}

				public void onActivityPaused(Activity activity) {
					notifyPaused(activity);
				}

				public void onActivityStopped(Activity activity) {
				}

				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				public void onActivityDestroyed(Activity activity) {
					notifyDestroy(activity);
				}
			};
			bindCallback(AppContextHelper.application(), callback);
			// Registration counts as done only when the bind call returned a non-null handle;
			// otherwise the flag stays false and a later startDetect tries to register again.
			callbackRegistered = lifecycleCallbackHandle != null;
		}
	}

	private void bindCallback(Application application, Object callback) {
		// Looks up a static bindTo(Application, Object) on the class named by
		// lifecycleCallbackClassName; when getMethod returns null the call is skipped and the
		// handle keeps its old value.
		Method bindMethod = ReflectionUtils.getMethod(lifecycleCallbackClassName, "bindTo", Application.class, Object.class);
		if (bindMethod != null) {
			try {
				// Invoked statically with a null receiver, passing AppContextHelper.appContext()
				// as the first argument; the returned object is the handle that unbind needs
				// later.
				lifecycleCallbackHandle = bindMethod.invoke(null, AppContextHelper.appContext(), callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void unregisterLifecycleCallback() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Check.d(lifecycleCallbackHandle != null, "必须先调用registerCallback");

			unbindCallback(AppContextHelper.application(), lifecycleCallbackHandle);
			// The handle and flag are cleared even if unbind threw, because its exception is
			// caught and printed.
			lifecycleCallbackHandle = null;
			callbackRegistered = false;
		}
	}

	private void unbindCallback(Application application, Object callback) {
		Method unbindMethod = ReflectionUtils.getMethod(lifecycleCallbackClassName, "unbind", Application.class, Object.class);
		if (unbindMethod != null) {
			try {
				unbindMethod.invoke(null, AppContextHelper.appContext(), callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String getTopActivityName() {
		String topActivityName = "";
		try {
			ActivityManager am = AppContextHelper.activityManager();
			// Asks for at most one task, the one in front; the class name of its top activity is
			// what findResumedActivity matches against.
			List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
			if (runningTaskInfoList != null) {
				ComponentName topActivity = runningTaskInfoList.get(0).topActivity;
				topActivityName = topActivity.getClassName();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any failure, including a SecurityException, leaves the empty string, which
		// findResumedActivity treats as no resumed Activity.
		return topActivityName;
	}

	/**
	 * 无生命周期回调时，创建activity轮询器
	 */
	private void createPollTask() {
		pollTask = new Runnable() {

			@Override
			public void run() {
				// Each tick looks for a resumed Activity by reflection; a found one goes through
				// onActivityChanged like a callback event.
				Activity topActivity = findResumedActivity();
				// While no resumed activity is found, destroy or paused fires once per activity.
				if (topActivity == null) {
					// Example: A is current and nothing is found; A is not finishing, so
					// onPaused(A) fires and lifeCycle becomes PAUSE, and later ticks stay quiet;
					// once A is finishing, onDestroy(A) fires and current becomes null, after
					// which ticks do nothing until an Activity is found.
					if (currentActivity != null) {
						if (currentActivity.isFinishing()) {
							// 如果当前Activity即将销毁,判断为destroy
							notifyDestroy(currentActivity);
							setCurrent(null);
						} else if (lifeCycle != ActivityLifeCycle.LIFE_ON_PAUSE) {
							// 如果当前Activity不是即将销毁,判断为paused
							notifyPaused(currentActivity);
						}
					}
				} else {
					onActivityChanged(topActivity);
				}

				// stopDetect sets pollTask to null and removes pending posts; this check keeps a
				// run already in progress from re-posting after that.
				if (pollTask != null) {
					UIHandler.postDelayed(pollTask, pollIntervalMs);
				}
			}
		};
	}

	private void setCurrent(Activity newActivity) {
		currentActivity = newActivity;
		updateLifeCycle(newActivity);
	}

	private void updateLifeCycle(Activity newActivity) {
		// A null or finishing Activity counts as destroyed, any other as resumed, which overwrites
		// a PAUSE.
		if (newActivity != null && !newActivity.isFinishing()) {
			lifeCycle = ActivityLifeCycle.LIFE_ON_RESUME;
		} else {
			lifeCycle = ActivityLifeCycle.LIFE_ON_DESTROY;
		}
	}

	public void startDetect() {
		// Returns before the watcher is touched when detection is already running, so adding more
		// listeners does not restart foreground polling.
		if (callbackRegistered) {
			return;
		}
		// On Ice Cream Sandwich or later the lifecycle callback is used; otherwise a poll task is
		// created, posted to run at once and marked as registered right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && lifecycleCallbackHandle == null) {
			registerLifecycleCallback();
		} else if (pollTask == null) {
			createPollTask();
			UIHandler.postDelayed(pollTask, 0);
			callbackRegistered = true;
		}

		// Runs on every path past the early return, including when callback registration failed,
		// and restarts the watcher's one-second cycle.
		watcher.startPolling();
	}

	public void stopDetect() {
		// The watcher is stopped even when no lifecycle detection is registered, so a failed
		// registration does not leave it polling.
		watcher.stopPolling();
		if (!callbackRegistered) {
			return;
		}

		// 注销生命周期回调或停止轮询
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			unregisterLifecycleCallback();
		} else {
			if (pollTask != null) {
				UIHandler.removeCallbacks(pollTask);
				pollTask = null;
			}
		}

		callbackRegistered = false;
		// With the cache cleared, getCurrentActivity looks up the resumed Activity afresh on its
		// next call.
		currentActivity = null;
	}

	public void addListener(final ActivityChangedListener listener) {
		if (listener == null) {
			Check.d(false);
			return;
		}
		// Duplicates are ignored, so each listener is notified once per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
			// Every new listener calls startDetect, but only the first actually starts detection
			// because later calls return early.
			if (autoManage) {
				startDetect();
			}
		}
	}

	public void removeListener(ActivityChangedListener listener) {
		if (listener == null) {
			Check.d(false);
			return;
		}
		if (listeners.contains(listener)) {
			listeners.remove(listener);
			// Detection stops when the last listener leaves; removing a listener that was never
			// added does nothing.
			if (autoManage && listeners.isEmpty()) {
				stopDetect();
			}
		}
	}

	public boolean isResumed() {
		// True only when the last stage is RESUME and the watcher's last reading was foreground;
		// that reading can lag by up to one poll interval.
		return lifeCycle == ActivityLifeCycle.LIFE_ON_RESUME && watcher.isForeground();
	}

	/**
	 * Adds the requirement that the screen is not locked.
	 */
	public boolean isInteractive() {
		return isResumed() && !ApplicationUtil.isScreenLocked();
	}

	public Activity getCurrentActivity() {
		// A null cache is refilled by a reflective lookup on each call until one is found.
		ensureCurrentActivity();
		Check.d(currentActivity != null);
		return currentActivity;
	}

	private void ensureCurrentActivity() {
		if (currentActivity == null) {
			// Assigns the field directly rather than through setCurrent, so lifeCycle and
			// listeners are left untouched.
			currentActivity = findResumedActivity();
		}
	}

	/**
	 * 找到当前Resumed Activity 做法：获取ActivityThread.currentActivityThread,再通过该类的mActivities
	 * 字段获取当前存活的activity，与getTopActivityName获取的栈顶activity类名比对
	 */
	public static Activity findResumedActivity() {
		Activity topActivity = null;
		String topActivityName = getTopActivityName();
		// An empty name ends the search early.
		if (topActivityName == null || topActivityName.length() == 0) {
			return null;
		}

		// Reaches the process's ActivityThread and its mActivities map through reflection; a null
		// at either step returns null.
		Object activityThread = ReflectionUtils.invokeStatic("android.app.ActivityThread", "currentActivityThread");
		if (activityThread == null) {
			return null;
		}

		Map<?, ?> activities = (Map<?, ?>) ReflectionUtils.getFieldValue(activityThread, "mActivities");
		if (activities == null) {
			return null;
		}

		// Returns the first record whose intent names the top class; if two live instances share
		// that class, the map's iteration order decides which one is returned, and records without
		// an intent are skipped.
		for (Object activityRecord : activities.values()) {
			Intent intent = (Intent) ReflectionUtils.getFieldValue(activityRecord, "intent");
			if (intent != null && topActivityName.equals(intent.getComponent().getClassName())) {
				topActivity = (Activity) ReflectionUtils.getFieldValue(activityRecord, "activity");
				break;
			}
		}
		return topActivity;
	}

	private ForegroundPoller watcher;

	private class ForegroundPoller {
		/**
		 * Same one-second value as the outer constant, which it shadows inside this class.
		 */
		private final long pollIntervalMs = 1000;
		private boolean foreground;
		private Runnable pollTask;

		private ForegroundPoller() {
			// The first reading is taken at construction, so the first poll notifies only if state
			// changed since the detector was created.
			foreground = ApplicationUtil.isForegroundRunning();
		}

		public boolean isForeground() {
			return foreground;
		}

		public void startPolling() {
			// Cancels any earlier task first so repeated starts never leave two loops running; the
			// first check comes one interval later, not immediately.
			stopPolling();
			pollTask = new Runnable() {
				@Override
				public void run() {
					boolean toForeground = ApplicationUtil.isForegroundRunning();
					// Listeners hear only transitions, never a repeat of the same state.
					if (foreground != toForeground) {
						foreground = toForeground;
						notifyForegroundChanged(foreground);
					}

					UIHandler.postDelayed(this, pollIntervalMs);
				}
			};
			UIHandler.postDelayed(pollTask, pollIntervalMs);
		}

		public void stopPolling() {
			if (pollTask != null) {
				UIHandler.removeCallbacks(pollTask);
				pollTask = null;
			}
		}
	}

	/**
	 * oldActivity in onChanged is null when nothing was current before, as for the first Activity
	 * or after polling cleared a destroyed one.
	 */
	public interface ActivityChangedListener {
		void onChanged(Activity oldActivity, Activity newActivity);

		void onDestroy(Activity activity);

		void onPaused(Activity activity);

		void onForegroundChanged(boolean foreground);
	}

	/**
	 * No-op base so a listener can override only the callbacks it needs.
	 */
	public static class EmptyActivityChangedListener implements ActivityChangedListener {
		@Override
		public void onDestroy(Activity activity) {
		}

		@Override
		public void onPaused(Activity activity) {
		}

		@Override
		public void onChanged(Activity oldActivity, Activity newActivity) {
		}

		@Override
		public void onForegroundChanged(boolean foreground) {

		}
	}
}
