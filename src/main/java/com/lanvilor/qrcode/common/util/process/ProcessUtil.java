/*
 * Finds process names for the running app, either by scanning the ActivityManager's list of
 * running app processes or by reading the kernel's cmdline file for the current process. The
 * static methods share no state and can be called in any order. Each one returns null or false
 * when the system list is null, when nothing matches, or when the file can't be read.
 */
package com.lanvilor.qrcode.common.util.process;

import android.app.ActivityManager;
import android.content.Context;

import com.lanvilor.qrcode.common.util.io.IOUtils;
import com.lanvilor.qrcode.common.util.string.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class ProcessUtil {
	
	/**
	 * Returns the name of the entry whose pid equals the given pid, or null when the list is null
	 * or has no such pid.
	 */
	public static String getProcessName(Context context, int pid) {
		
		ActivityManager am =
			(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> runningApps =
			am.getRunningAppProcesses();
		
		if (runningApps == null)
			return null;
		
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid)
				return procInfo.processName;
		}
		
		return null;
	}

	// Reads the current process name from /proc/<pid>/cmdline.
	public static String getProcessName() {
		
		BufferedReader reader = null;

		int pid = android.os.Process.myPid();
		
		// The kernel writes the process's arguments into this file separated by NUL bytes, so the
		// first argument is the process name.
		String cmdPath = "/proc/" + pid + "/cmdline";
    	
    	try {
    		
    		File cmdFile = new File(cmdPath);
    		
    		reader = new BufferedReader(new FileReader(cmdFile));
    		
    		String line = reader.readLine();
    		
    		if (line == null)
    			return null;
    		
    		// trim strips characters at or below a space, which includes the trailing NUL bytes
    		// that readLine keeps.
    		line = line.trim();
    		
    		return line;
    	}
    	catch (Exception ex) {
    		// Any read failure is printed and falls through to the final null return.
    		ex.printStackTrace();
    	}
    	finally {
    		
    		// The reader is still null when opening the file threw.
    		if (reader != null)
    			IOUtils.safeClose(reader);
    	}
    	
    	return null;
	}
	
	public static boolean isExistProcess(Context context, String procName) {
		
		ActivityManager am =
			(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> runningApps =
				am.getRunningAppProcesses();
		
		if ( runningApps == null )
			return false;
		
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			
			// Compares names through StringUtils.equals instead of String.equals.
			if ( StringUtils.equals(procInfo.processName, procName) )
				return true;
		}
		
		return false;
	}

	public static boolean isAlive(Context context, String procName) {
		
		ActivityManager am =
			(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> runningApps =
			am.getRunningAppProcesses();
		
		if ( runningApps != null ) {
			for ( ActivityManager.RunningAppProcessInfo info : runningApps ) {
				// Null entries and null names are skipped, so a null procName never matches.
				if ( info != null && info.processName != null && info.processName.equals(procName) )
					return true;
			}
		}
		
		return false;
	}
	
}
