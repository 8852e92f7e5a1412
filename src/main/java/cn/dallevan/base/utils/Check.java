/*
 * The d forms log through LogHelper and return. isTrue throws IllegalStateException and ensure
 * throws IllegalArgumentException, both with the same fixed message, so the method picks the
 * exception type.
 */
package cn.dallevan.base.utils;

import cn.dallevan.base.log.LogHelper;

/**
 * 断言工具。d 只记录失败，不打断流程；isTrue 和 ensure 失败时抛出。
 */
public class Check {
    private static final String TAG = "Check";

    public static void d(boolean condition) {
        d(condition, "check failed");
    }

    public static void d(boolean condition, String message) {
        if (!condition) {
            LogHelper.w(TAG, message);
        }
    }

    /**
     * Logs the throwable via LogHelper.ex, with no condition.
     */
    public static void d(Throwable throwable) {
        LogHelper.ex(throwable);
    }

    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("check failed");
        }
    }

    public static void ensure(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("check failed");
        }
    }
}
