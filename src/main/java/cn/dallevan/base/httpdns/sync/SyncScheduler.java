/*
 * Starts two background jobs on a shared two-thread pool: a server-config pull every 600 seconds
 * and a chain of report tasks, each scheduled after the interval its predecessor reports.
 */
package cn.dallevan.base.httpdns.sync;

import android.content.Context;

import cn.dallevan.base.httpdns.callback.RetryCallback;
import cn.dallevan.base.httpdns.core.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncScheduler {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);
    /**
     * Static, so only the first start() across all instances schedules anything; later instances
     * are ignored, even those with another account id.
     */
    private static final AtomicBoolean started = new AtomicBoolean(false);

    private final Context context;

    private final String accountId;

    public SyncScheduler(Context context, String accountId) {
        this.context = context;
        this.accountId = accountId;
    }

    public void start() {
        if (started.compareAndSet(false, true)) {
            scheduleFetch();
            scheduleReport();
        }
    }

    private void scheduleFetch() {
        // The first pull runs after 10 s, then 600 s after each run ends.
        EXECUTOR.scheduleWithFixedDelay(new ServerSyncTask(context, accountId), 10, 600, TimeUnit.SECONDS);
    }

    private void scheduleReport() {
        // 每次上报结束后按回调给出的间隔安排下一次上报
        EXECUTOR.schedule(new ReportDataTask(context, accountId, new RetryCallback<Integer>() {
            @Override
            public void onSuccess(Integer interval) {
                // Each report task is one-shot and passes this same callback on, so the chain
                // continues after both success and failure, using the given interval in seconds;
                // the first run comes after 20 s.
                EXECUTOR.schedule(new ReportDataTask(context, accountId, this), interval, TimeUnit.SECONDS);
            }

            @Override
            public void onFailure(Integer interval, Throwable throwable) {
                Logger.warn(TAG, "ReportDataTask happened error and scheduleNext reportTask by default interval time");
                EXECUTOR.schedule(new ReportDataTask(context, accountId, this), interval, TimeUnit.SECONDS);
            }
        }), 20, TimeUnit.SECONDS);
    }

    private static final String TAG = "httpdns";
}
