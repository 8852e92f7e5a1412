/*
 * Answers process-level questions through system services reached via AppContextHelper: whether
 * this app is in the foreground, whether the keyguard is up, and which activity tops the running
 * task. The foreground and top-activity queries catch any Throwable and answer false or null;
 * isScreenLocked has no catch.
 */
package cn.dallevan.base.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ApplicationUtil {

    /**
     * True when this app's process is the foreground one.
     */
    public static boolean isForegroundRunning() {
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = AppContextHelper.activityManager().getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = AppContextHelper.packageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named after the package, the default main process, is checked.
                // The first match decides, and no match gives false.
                if (packageName.equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isScreenLocked() {
        KeyguardManager keyguard = (KeyguardManager) AppContextHelper.appContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return keyguard != null && keyguard.inKeyguardRestrictedInputMode();
    }

    /**
     * The top activity of the running task, or null when it cannot be read.
     */
    public static ComponentName getTopComponent() {
        try {
            // Asks only for the most recent task; on newer Android versions getRunningTasks may
            // report only the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = AppContextHelper.activityManager().getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
