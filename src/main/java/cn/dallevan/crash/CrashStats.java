/*
 * Records crash-SDK events as statistics in AcLog under the one category "crash". Each public
 * method builds an item through item(), adds its fields or a count, and commits it at once. The
 * class keeps no state, so its methods can be called in any order.
 */
package cn.dallevan.crash;

import cn.dallevan.aclog.aclog.AcLogItem;
import cn.dallevan.stat.aclog.AcLogManager;

/**
 * 崩溃统计
 * <p>
 * 崩溃sdk的初始化、上次退出类型、崩溃数、崩溃日志和崩溃来源，作为统计日志(ct "crash")记入 AcLog
 */
public class CrashStats {
    private static final String CT = "crash";

    /**
     * Every report passes through here, so all items share the category CT and differ only by
     * their type string, such as "exit_type" or "anr".
     */
    private static AcLogItem item(String type) {
        return AcLogManager.newTypedItem(CT, type);
    }

    /**
     * 崩溃sdk开始初始化
     */
    public static void init() {
        item("crash_init").commit();
    }

    public static void reportInitResult(String result) {
        item("crash_init_result").add("result", result).commit();
    }

    /**
     * @param code 100 正常退出，101 意外退出，102~106 退出类型，见 CrashManager.reportLastExitType
     */
    public static void reportExitType(int code) {
        item("exit_type").add("code", String.valueOf(code)).commit();
    }

    /**
     * @param ground crash_fg 或 crash_bg
     * @param kind   java、native 或 unexp
     */
    public static void reportCrashCount(String ground, String kind, int count) {
        // The caller's ground string becomes the item type, so foreground and background counts
        // land under different types while kind stays a field.
        item(ground).add("kind", kind).count(count).commit();
    }

    public static void reportForegroundCrashCount(int count) {
        item("crash_fg_total").count(count).commit();
    }

    public static void reportAnrCount(int count) {
        item("anr").count(count).commit();
    }

    public static void reportCrashTypeCount(int crashType, int count) {
        item("crash_type").add("crash_type", String.valueOf(crashType)).count(count).commit();
    }

    public static void reportLogGenerated(String logType, String fileName) {
        item("crash_log").add("log_type", logType).add("file", fileName).commit();
    }

    /**
     * @param origin dallevan、gameSdk 或 game
     */
    public static void reportCrashOrigin(String origin, int count) {
        item("crash_origin").add("origin", origin).count(count).commit();
    }
}
