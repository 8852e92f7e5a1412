/*
 * Decides whether the calling code runs in the app's main process by finding this process's pid
 * among the running app processes that ActivityManager reports. A lazily created singleton keeps
 * the last resolved state and process name, and isMainProcess re-resolves them on every call.
 */
package cn.dallevan.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import cn.dallevan.aclog.log.NGLog;

import java.util.List;

/**
 * 进程检测工具类
 */
public class ProcessManager {
    
    private static volatile ProcessManager instance = null;
    private final static NGLog LOG = NGLog.createNGLog("ProcessManager");
    private final static int PROCESS_UNKNOWN= -1;
    private final static int PROCESS_MAIN = 1;

    private int processState = PROCESS_UNKNOWN;
    private String processName = "";

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static ProcessManager getInstance() {
        if (instance == null) {
            synchronized (ProcessManager.class) {
                if (instance == null) {
                    instance = new ProcessManager();
                }
            }
        }

        return instance;
    }

    public boolean isMainProcess(Context context) {
        resolveProcessState(context);
        return processState == PROCESS_MAIN;
    }


    /**
     * Main means the process name equals the package name; any other name, no pid match, a null
     * list or a thrown error leaves the state unknown (-1). processName keeps its old value when
     * no entry matches.
     */
    public int resolveProcessState(Context context) {
        int currentProcessState = PROCESS_UNKNOWN;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                    if (proInfo.pid == Process.myPid()) {
                        processName = proInfo.processName;
                        if (context.getApplicationContext().getPackageName().equals(processName)) {
                            currentProcessState = PROCESS_MAIN;
                        }
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            LOG.w(e);
        }
        processState = currentProcessState;
        return currentProcessState;
    }

}
