/*
 * Holds one process-wide executor with a single thread, so file jobs run one at a time in
 * submission order. The static initializer creates it through init. shutdown discards it, and a
 * later init builds a new one. Every submitting method checks isRunning first and drops work when
 * the pool is down: execute does nothing, submit returns null, and submitTask returns the task
 * with its future still null.
 */
package cn.dallevan.base.taskpool;

import cn.dallevan.base.crash.ICrashHandler;
import cn.dallevan.base.task.CancelableTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileThreadPool {

    private static ExecutorService executor;

    private static Thread.UncaughtExceptionHandler exceptionHandler;

    static {
        init();
    }

    public static void setCrashHandler(ICrashHandler handler) {
        // A null handler is ignored, and any handler set before stays in place.
        if (handler != null) {
            exceptionHandler = handler.getUncaughtExceptionHandler();
        }
    }

    private static boolean isRunning() {
        return !(executor == null || executor.isShutdown());
    }

    public static void init() {
        if (!isRunning()) {
            /**
             * 所有的File I/O 都走同一个线程，串行执行。
             * */
            executor = new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                    new PoolThreadFactory("ft-file-pool-", new CrashHandlerProvider() {
                        @Override
                        public Thread.UncaughtExceptionHandler getExceptionHandler() {
                            // Returns whatever handler is stored at the moment of the call, so a
                            // handler set after init is still handed out.
                            return exceptionHandler;
                        }
                    }));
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
        // Setting future makes isSubmitted true and lets the task's cancel reach the queued job.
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
            // Clearing the field makes isRunning false, so a later init creates a fresh executor.
            executor = null;
        }
    }
}
