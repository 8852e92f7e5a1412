/*
 * Declares two priority values. getPriorities returns a new array on each call, so callers may
 * sort it.
 */
package cn.dallevan.aclog.aclog;

/**
 * 统计优先级
 */
public class StatPriority {
    public static final int STAT_PRIORITY_LOW = 1;
    public static final int STAT_PRIORITY_HIGH = 2;

    public static int[] getPriorities() {
        return new int[]{STAT_PRIORITY_LOW, STAT_PRIORITY_HIGH};
    }
}
