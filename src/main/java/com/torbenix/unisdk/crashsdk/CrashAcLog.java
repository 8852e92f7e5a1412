package com.torbenix.unisdk.crashsdk;

import cn.dallevan.aclog.aclog.AcLogItem;
import cn.dallevan.stat.aclog.AcLogManager;

/**
 * Crash SDK statistics: init, the last exit type, the logs written, where crashes came from and
 * the crash counts, kept as stat logs (ct "crashsdk") in the app's AcLog.
 */
public class CrashAcLog {
    private static final String CT = "crashsdk";

    private static AcLogItem item(String type) {
        return AcLogManager.newTypedItem(CT, type);
    }

    public static void statCrashSDKInit() {
        item("init").commit();
    }

    public static void statCrashSDKInitResult(String result) {
        item("init_result").add("result", result).commit();
    }

    public static void statLastExit(int exitType) {
        item("last_exit").add("exit_type", String.valueOf(exitType)).commit();
    }

    public static void statCrashFileLog(String logType, String fileName) {
        item("log").add("log_type", logType).add("file", fileName).commit();
    }

    /**
     * @param origin fenvevio, gameSdk or game
     */
    public static void statCrashType(String origin, int count) {
        item("crash_origin").add("origin", origin).count(count).commit();
    }

    public static void statCrashStats(int key, int count) {
        item("crash_stats").add("key", String.valueOf(key)).count(count).commit();
    }

    /**
     * The stats of a crash are stored at once: the process ends after it.
     */
    public static void exit() {
        AcLogManager.triggerPersist();
    }
}
