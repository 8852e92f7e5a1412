/*
 * Central entry point for running work. NGRunnable jobs go to NGTaskScheduler or, through
 * submitTask, to a shared pool obtained from NGThreadPoolFactory. Delayed background jobs go to a
 * separate ScheduledThreadPoolExecutor with two core threads. UI jobs are posted to a Handler on
 * the main Looper. Each target is created lazily by a synchronized ensure method on first use, so
 * no setup call is required. shutdown drops the pool reference, destroys the factory pool and
 * shuts down the scheduled executor; the next call fetches or builds them again. The main handler
 * is kept.
 */
package cn.dallevan.base.thread;

import android.os.Handler;
import android.os.Looper;

import cn.dallevan.base.thread.task.NGCallable;
import cn.dallevan.base.thread.task.NGCallableWrapper;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableWrapper;
import cn.dallevan.base.thread.task.NGTaskScheduler;
import cn.dallevan.base.thread.task.NGUIRunnableWrapper;
import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一的线程池执行器
 */

public class TaskExecutor {

    private static ExecutorService sThreadPoolExecutor;

    private static Handler sMainHandler;

    public static void executeTaskWithAnnotation(final NGRunnable task) {
        ensureThreadPoolExecutor();
        // The scheduler decides where the runnable runs; the pool ensured above is not used here.
        NGTaskScheduler.getInstance().submit(task);
    }

    public static void executeTask(final NGRunnable task) {
        ensureThreadPoolExecutor();
        getCallerInfoWhenInDebugMode(task);
        NGTaskScheduler.getInstance().submit(task);
    }

    public static <T> Future<T> submitTask(final NGCallable<T> task) {
        ensureThreadPoolExecutor();
        // The pool runs an NGCallableWrapper around the callable, not the callable itself.
        return threadPoolExecutor().submit(new NGCallableWrapper<T>(task));

    }

    public static <T> FutureTask<T> submitTask(final NGRunnable task) {
        ensureThreadPoolExecutor();
        getCallerInfoWhenInDebugMode(task);
        // The cast assumes the pool's submit returns a FutureTask, as
        // AbstractExecutorService-based pools do. Any other Future type makes this throw
        // ClassCastException.
        return (FutureTask<T>) threadPoolExecutor().submit(task);
    }

    public static <T> FutureTask<T> submitTask(final NGRunnableWrapper task) {
        ensureThreadPoolExecutor();
        // The caller info comes from the wrapped NGRunnable, but the wrapper itself is what gets
        // submitted.
        getCallerInfoWhenInDebugMode(task.getNGRunnable());
        return (FutureTask<T>) threadPoolExecutor().submit(task);
    }

    private static ScheduledThreadPoolExecutor sScheduledThreadPoolExecutor;

    public static ScheduledFuture<?> scheduleTask(final long delay, final Runnable task) {
        ensureScheduledThreadPoolExecutor();
        // delay is in milliseconds; for example, 500 runs the task about half a second later on
        // one of the scheduled threads.
        return sScheduledThreadPoolExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public static void scheduleTaskOnUiThread(final long delay, final NGRunnable task) {
        ensureMainHandler();
        // delay is in milliseconds. The task is posted inside an NGUIRunnableWrapper, not as the
        // raw NGRunnable.
        sMainHandler.postDelayed(new NGUIRunnableWrapper(task), delay);
    }

    public static void runTaskOnUiThread(final Runnable task) {
        ensureMainHandler();
        // A plain Runnable is posted unchanged, unlike the NGRunnable overload, which wraps it.
        sMainHandler.post(task);
    }

    public static void runTaskOnUiThread(final NGRunnable task) {
        ensureMainHandler();
        sMainHandler.post(new NGUIRunnableWrapper(task));
    }

    private static synchronized void ensureMainHandler() {
        if(sMainHandler == null) {
            // Bound to the main Looper, so every post runs on the UI thread whichever thread calls
            // it.
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static synchronized void ensureThreadPoolExecutor() {
        if(sThreadPoolExecutor == null) {
            sThreadPoolExecutor = NGThreadPoolFactory.getGlobalThreadPool();
        }
    }

    /**
     * Synchronized, so a concurrent shutdown cannot clear the field between the ensure and the
     * return.
     */
    private static synchronized ExecutorService threadPoolExecutor() {
        ensureThreadPoolExecutor();
        return sThreadPoolExecutor;
    }

    private static synchronized void ensureScheduledThreadPoolExecutor() {
        if(sScheduledThreadPoolExecutor == null) {
            sScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(2);
        }
    }

    private static void getCallerInfoWhenInDebugMode(NGRunnable task) {
    }

    public static synchronized void shutdown() {
        if (sThreadPoolExecutor != null) {
            // The reference is cleared before destroy, so later callers fetch a pool from the
            // factory again instead of reusing this one.
            sThreadPoolExecutor = null;
            NGThreadPoolFactory.destroy();
        }
        if(sScheduledThreadPoolExecutor != null) {
            sScheduledThreadPoolExecutor.shutdown();
            sScheduledThreadPoolExecutor = null;
        }
    }
}
