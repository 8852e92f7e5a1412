/*
 * Holds one process-wide executor for network jobs, run on several threads instead of the single
 * file thread. The static initializer creates it. While it is shut down, execute drops work,
 * submit returns null, and submitTask returns the task with its future null. shutdown clears the
 * field so init can recreate the pool.
 */
package cn.dallevan.base.taskpool;

import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.task.CancelableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetThreadPool {

    private static final int CORE_POOL_SIZE = 2;
    private static final int MAX_POOL_SIZE = 10;
    private static final long KEEP_ALIVE_SECONDS = 60L;

    private static ExecutorService executor;

    private static Thread.UncaughtExceptionHandler exceptionHandler;

    static {
        init();
    }

    public static void setCrashHandler(ICrashHandler handler) {
        if (handler != null) {
            // A null handler is ignored, and any handler set before stays in place.
            exceptionHandler = handler.getUncaughtExceptionHandler();
        }
    }

    private static boolean isRunning() {
        return !(executor == null || executor.isShutdown());
    }

    public static void init() {
        if (!isRunning()) {
            // Jobs wait in an unbounded LinkedBlockingQueue, so while the pool runs a submission
            // is not refused for lack of queue space.
            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                    KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new PoolThreadFactory("ft-net-pool-", new CrashHandlerProvider() {
                        @Override
                        public Thread.UncaughtExceptionHandler getExceptionHandler() {
                            return exceptionHandler;
                        }
                    }));
            // The two core threads also exit after KEEP_ALIVE_SECONDS (60) idle, so an idle pool
            // holds no threads.
            threadPool.allowCoreThreadTimeOut(true);
            executor = threadPool;
        }
    }

    public static void execute(Runnable runnable) {
        if (isRunning()) {
            executor.execute(runnable);
        }
    }

    public static Future<?> submit(Runnable runnable) {
        if (isRunning()) {
            return executor.submit(runnable);
        }
        return null;
    }

    public static CancelableTask submitTask(final CancelableTask task) {
        if (!isRunning()) {
            return task;
        }
        // Setting future makes isSubmitted true and gives the task's cancel a handle on the queued
        // job.
        task.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        });
        return task;
    }

    public static void shutdown() {
        if (executor != null) {
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            // Clearing the field makes isRunning false, so a later init builds a new executor.
            executor = null;
        }
    }
}
