/*
 * Runs an NGRunnable for NGTaskScheduler, frees one scheduler slot when done, and orders wrappers
 * by their runnables' priority.
 */
package cn.dallevan.base.thread.task;

public class NGTaskRunnableWrapper extends NGRunnableWrapper implements Comparable<NGRunnableWrapper>
{
    public NGTaskRunnableWrapper(NGRunnable runnable)
    {
        super(runnable);
    }

    @Override
    public void run()
    {
        try
        {
            long startTime = System.currentTimeMillis();
            if (null != mRunnable)
            {
                mRunnable.run();
            }
            monitor(startTime);
        }
        finally
        {
            // In finally so that a throwing task still frees its slot; otherwise it would count
            // against MAX_TASK_COUNT forever.
            NGTaskScheduler.getInstance().decreaseTaskCount();
        }
    }

    @Override
    public int compareTo(NGRunnableWrapper wrapper)
    {
        if (wrapper == null)
        {
            return 1;
        }

        // Delegates to NGRunnable ordering, so higher-priority wrappers leave the scheduler queue
        // first.
        return mRunnable.compareTo(wrapper.mRunnable);
    }
}
