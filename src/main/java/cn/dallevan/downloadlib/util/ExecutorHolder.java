/*
 * Keeps one process-wide executor behind class-level locks, so setting, reading and clearing never
 * race; get returns null before setExecutor and after release.
 */
package cn.dallevan.downloadlib.util;

import java.util.concurrent.ExecutorService;

/**
 * The threads downloads run on, as given at init.
 */
public class ExecutorHolder {
    private static ExecutorService executor;

    public static synchronized void setExecutor(ExecutorService executorService) {
        executor = executorService;
    }

    public static synchronized ExecutorService get() {
        return executor;
    }

    public static synchronized void release() {
        executor = null;
    }
}
