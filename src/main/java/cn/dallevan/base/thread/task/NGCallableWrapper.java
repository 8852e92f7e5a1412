/*
 * Times a wrapped NGCallable and reports its name and duration to a monitor when the call runs
 * longer than OnCallableMaxTime milliseconds.
 */
package cn.dallevan.base.thread.task;

import cn.dallevan.base.thread.monitor.INGCallableMonitor;

import java.util.concurrent.Callable;

public class NGCallableWrapper<V> implements Callable<V>
{
    private final static String LOG_TAG = "NGCallableWrapper";
    private NGCallable<V> mCallable;
    /**
     * The check is strictly greater: exactly 200 ms is not reported, unlike NGAsyncTask's at-least
     * checks.
     */
    public static int OnCallableMaxTime = 200;
    /**
     * A no-op that is never reassigned in this class, so reports are discarded.
     */
    private static INGCallableMonitor sDefaultCallableMonitor = new INGCallableMonitor()
    {
        @Override
        public void onCall(String name, long time)
        {

        }
    };

    public NGCallableWrapper(NGCallable<V> callable)
    {
        mCallable = callable;
    }

    @Override
    public V call() throws Exception
    {
        long startTime = System.currentTimeMillis();
        V value = null;
        if (null != mCallable)
        {
            // An exception from the callable propagates and skips the timing report.
            value = mCallable.call();
        }
        long useTime = System.currentTimeMillis() - startTime;
        if (useTime > OnCallableMaxTime)
        {
            sDefaultCallableMonitor.onCall(mCallable.getName(), useTime);
        }

        return value;
    }
}
