/*
 * Runs an NGRunnable directly and passes its start time to monitor, without the scheduler slot
 * bookkeeping of NGTaskRunnableWrapper.
 */
package cn.dallevan.base.thread.task;

public class NGUIRunnableWrapper extends NGRunnableWrapper
{
    public NGUIRunnableWrapper(NGRunnable runnable)
    {
        super(runnable);
    }

    @Override
    public void run()
    {
        long startTime = System.currentTimeMillis();
        if (null != mRunnable)
        {
            mRunnable.run();
        }
        monitor(startTime);
    }
}
