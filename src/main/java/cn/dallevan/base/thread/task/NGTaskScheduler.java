/*
 * A singleton that queues NGRunnables by priority and feeds them to TaskExecutor from one
 * background thread, with at most MAX_TASK_COUNT running at once. submit wraps each runnable and
 * enqueues it. The loop takes the top item and either submits and counts it or puts it back, and
 * each wrapper decrements the count when it finishes.
 */
package cn.dallevan.base.thread.task;

import cn.dallevan.base.thread.TaskExecutor;

import java.util.concurrent.PriorityBlockingQueue;

public class NGTaskScheduler implements Runnable
{
    /**
     * Example: with five tasks running, a sixth stays in the queue until one of them finishes.
     */
    private static final int MAX_TASK_COUNT = 5;
    private static NGTaskScheduler mInstance = null;
    private Thread mWorkThread;
    private int mTaskCount = 0;
    /**
     * Priority order comes from NGTaskRunnableWrapper.compareTo.
     */
    private PriorityBlockingQueue<NGTaskRunnableWrapper> mPendingQueues = new PriorityBlockingQueue<>();

    public synchronized static NGTaskScheduler getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new NGTaskScheduler();
        }
        return mInstance;
    }

    private NGTaskScheduler()
    {
        // Started on the first getInstance; its loop never exits.
        mWorkThread = new Thread(this);
        mWorkThread.start();
    }

    public void submit(NGRunnable runnable)
    {
        if (null == runnable)
        {
            return;
        }

        mPendingQueues.offer(new NGTaskRunnableWrapper(runnable));
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                // 从PriorityBlockingQueue队列中取出元素
                NGTaskRunnableWrapper runnable = mPendingQueues.take();
                if (runnable == null)
                {
                    // TODO: 似乎应该有一个监控，能够报警
                    continue;
                }

                // When all slots are taken, the item is offered back and taken again, so the loop
                // keeps cycling until a running task decrements the count.
                if (mTaskCount < MAX_TASK_COUNT)
                {
                    TaskExecutor.submitTask(runnable);
                    increaseTaskCount();
                }
                else
                {
                    mPendingQueues.offer(runnable);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public synchronized void increaseTaskCount()
    {
        mTaskCount++;
    }

    public synchronized void decreaseTaskCount()
    {
        mTaskCount--;
    }
}
