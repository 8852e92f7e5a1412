/*
 * Finds process names, either through ActivityManager's running-process list or by reading the
 * kernel's /proc entry for the current process. The list-based methods share one rule: a null list
 * from getRunningAppProcesses means no match (null or false). isAlive also skips entries without a
 * name, so a null name to check never matches.
 */
package com.brinovio.common.util.process;

import android.app.ActivityManager;
import android.content.Context;

import com.brinovio.common.util.io.IOUtils;
import com.brinovio.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class ProcessUtil {

    public static String getProcessName(Context context, int pid) {
        // The literal "activity" is the value of Context.ACTIVITY_SERVICE, the same service that
        // isAlive requests by constant.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static String getProcessName() {
        String processName = null;
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            reader = new BufferedReader((new FileReader(file)));
            // cmdline holds NUL-separated arguments with no newline, so one readLine gets the
            // whole content; trim then strips trailing NUL padding, since NUL is below the space
            // character.
            processName = reader.readLine();
            if (processName != null) {
                processName = processName.trim();
            }
        } catch (Exception e) {
            // Any read failure returns null.
            e.printStackTrace();
        } finally {
            IOUtils.safeClose(reader);
        }
        return processName;
    }

    public static boolean isExistProcess(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (StringUtils.equals(appProcess.processName, processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAlive(Context context, String processNameToCheck) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null) {
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc == null || proc.processName == null) {
                    continue;
                }

                String processName = proc.processName;
                // Calling equals on the non-null list entry means a null processNameToCheck simply
                // returns false.
                if (processName.equals(processNameToCheck)) {
                    return true;
                }
            }
        }

        return false;
    }
}
