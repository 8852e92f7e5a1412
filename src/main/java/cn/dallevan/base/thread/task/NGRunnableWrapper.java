/*
 * Base class for runnables that wrap an NGRunnable and expose it. Subclasses decide how run
 * executes it and may time it through monitor.
 */
package cn.dallevan.base.thread.task;

import cn.dallevan.base.thread.monitor.INGRunnableMonitor;

public abstract class NGRunnableWrapper implements Runnable
{
    private static final String LOG_TAG = "NGRunnableWrapper";
    protected static INGRunnableMonitor sDefaultRunnableMonitor = new INGRunnableMonitor()
    {
        @Override
        public void onRun(String name, String type, long time)
        {

        }
    };
    /**
     * A threshold in milliseconds that this class never reads.
     */
    public static int OnRunnableMaxTime = 200;
    protected NGRunnable mRunnable;

    public NGRunnableWrapper(NGRunnable runnable)
    {
        mRunnable = runnable;
    }

    @Override
    abstract public void run();

    /**
     * Empty here, so the start time that subclasses pass in produces no report unless a subclass
     * overrides this.
     */
    protected void monitor(long startTime)
    {
    }

    public NGRunnable getNGRunnable()
    {
        return mRunnable;
    }
}
