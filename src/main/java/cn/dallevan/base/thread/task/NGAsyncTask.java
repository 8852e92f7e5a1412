/*
 * Runs a subclass's doInBackground on an executor and delivers progress and the result to the main
 * thread, much like the platform AsyncTask. executeOnExecutor moves a task from PENDING to
 * RUNNING, calls onPreExecute on the caller's thread and hands mFuture to the executor. mFuture
 * wraps mWorker, which runs doInBackground and posts the result through the shared main-looper
 * handler. There, finish calls onPostExecute or onCancelled and marks the task FINISHED.
 * mTaskInvoked lets a task cancelled before it ran still deliver a null result, and phases slower
 * than the static thresholds are reported to sDefaultTaskMonitor.
 */
package cn.dallevan.base.thread.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import cn.dallevan.base.thread.monitor.INGAsyncTaskMonitor;
import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 使用方法：
 * 第一步：继承NGAsyncTask, 实现你的耗时操作：
 * 第二步：启动异步任务：
 * Task task = new Task();
 * task.execute();
 */
public abstract class NGAsyncTask<Params, Progress, Result>
{
    private static final String LOG_TAG = "NGAsyncTask";

    /**
     * Message codes read by InternalHandler: a final result versus a progress update.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * The static block below casts this to ThreadPoolExecutor, so class loading requires the
     * factory to return that type.
     */
    public static final Executor THREAD_POOL_EXECUTOR = NGThreadPoolFactory.getGlobalThreadPool();
    /**
     * Runs one task at a time in submission order, each on THREAD_POOL_EXECUTOR; it is static, so
     * all tasks share one queue.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Thresholds in milliseconds: a phase lasting at least this long is reported to
     * sDefaultTaskMonitor. They are public and mutable, so callers can tune them at runtime.
     */
    public static int onPreExecuteMaxTime = 200;
    public static int DonInBackgroundMaxTime = 200;
    public static int OnPostExecuteTimeMaxTime = 200;

    /**
     * The handler is installed on the pool instance held in THREAD_POOL_EXECUTOR, so any other
     * code submitting to that same instance gets it too.
     */
    static
    {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) NGAsyncTask.THREAD_POOL_EXECUTOR;
        executor.setRejectedExecutionHandler(new NGRejectedExecutionHandler());
    }

    /**
     * Bound to the main looper, so finish and every callback it dispatches (onPostExecute,
     * onCancelled, onProgressUpdate) run on the main thread, whichever thread posts.
     */
    private static final InternalHandler sHandler = new InternalHandler(Looper.getMainLooper());

    /**
     * The default executor is serial, so tasks started with execute() run one after another.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    /**
     * A no-op monitor that is private and never reassigned in this class, so every threshold
     * report is discarded.
     */
    private static INGAsyncTaskMonitor sDefaultTaskMonitor = new INGAsyncTaskMonitor()
    {
        @Override
        public void onPreExecute(String name, long time)
        {

        }

        @Override
        public void onDoInBackground(String name, long time)
        {

        }

        @Override
        public void onPostExecute(String name, long time)
        {

        }

        @Override
        public void onRejectedExecution(String name, long time)
        {

        }
    };

    private final WorkerRunnable<Params, Result> mWorker;

    /**
     * Written by executeOnExecutor on the caller's thread and by finish on the main thread;
     * volatile so getStatus sees updates from any thread.
     */
    private volatile Status mStatus = Status.PENDING;
    /**
     * Read by publishProgress and finish to decide whether progress is dropped and whether
     * onCancelled replaces onPostExecute.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Set when the worker starts, so done() knows the worker posts the result itself and does not
     * post a second one.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final FutureTask<Result> mFuture;

    /**
     * The subclass's fully qualified class name, used in logs, monitor reports and
     * mFuture.toString, which the rejection handler lists.
     */
    private String mTaskName;

    /**
     * 异步任务状态 {@link #mStatus}
     */
    public enum Status
    {
        PENDING,
        RUNNING,
        FINISHED,
    }

    /**
     * Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.
     *
     * @return The current status.
     */
    public final Status getStatus()
    {
        return mStatus;
    }

    /**
     * A Callable that carries the params array; executeOnExecutor fills it just before submission.
     */
    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result>
    {
        Params[] mParams;
    }

    public NGAsyncTask()
    {
        mTaskName = this.getClass().getName();

        mWorker = new WorkerRunnable<Params, Result>()
        {
            public Result call() throws Exception
            {
                // Marked before doInBackground, so a cancel during the run leaves the result to
                // this worker: its postResult reaches finish, which then picks onCancelled.
                mTaskInvoked.set(true);

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                long startTime = System.currentTimeMillis();
                Result result = doInBackground(mParams);
                long useTime = System.currentTimeMillis() - startTime;
                // Example: with the default 200, a 350 ms doInBackground reports (name, 350),
                // while 199 ms reports nothing.
                if (useTime >= DonInBackgroundMaxTime)
                {
                    sDefaultTaskMonitor.onDoInBackground(mTaskName, useTime);
                }
                // Posts to the main thread and also returns the value, so the future's get()
                // yields the same result.
                return postResult(result);
            }
        };

        mFuture = new FutureTask<Result>(mWorker)
        {
            // Runs on the thread that completes or cancels the future, after the worker returns,
            // throws or is cancelled.
            @Override
            protected void done()
            {
                try
                {
                    // get() does not block here because the future is already done; if the worker
                    // ran, this posts nothing.
                    postResultIfNotInvoked(get());
                }
                catch (InterruptedException e)
                {
                    Log.w(LOG_TAG, e);
                }
                catch (ExecutionException e)
                {
                    // An exception from doInBackground is rethrown on this thread, and because the
                    // worker never reached postResult, finish and the result callbacks are not
                    // called.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                }
                catch (CancellationException e)
                {
                    // A task cancelled before it started still gets a null result, which finish
                    // routes to onCancelled(null), because cancel set mCancelled first.
                    postResultIfNotInvoked(null);
                }
            }

            // Gives the rejection handler's queue listing a readable task name.
            @Override
            public String toString()
            {
                return mTaskName;
            }
        };
    }

    private void postResultIfNotInvoked(Result result)
    {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked)
        {
            postResult(result);
        }
    }

    /**
     * Wraps the result as a one-element data array; InternalHandler unpacks mData[0] and calls
     * finish on the main thread.
     */
    private Result postResult(Result result)
    {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    protected void onPreExecute()
    {
    }

    /**
     * Runs on a pool thread with the params passed to execute, at background thread priority.
     */
    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result)
    {
    }

    protected void onProgressUpdate(Progress... values)
    {
    }

    /**
     * By default this forwards to the no-argument overload; finish calls it instead of
     * onPostExecute once the task is cancelled.
     */
    protected void onCancelled(Result result)
    {
        onCancelled();
    }

    protected void onCancelled()
    {
    }

    public final boolean isCancelled()
    {
        return mCancelled.get();
    }

    /**
     * The flag is set before the future is cancelled, so done() and finish both see it. If the
     * future already completed, this returns false, but a result still waiting on the main thread
     * goes to onCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    public final Result get() throws InterruptedException, ExecutionException
    {
        return mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException
    {
        return mFuture.get(timeout, unit);
    }

    /**
     * Starts the task on the serial default executor; see executeOnExecutor.
     */
    public final NGAsyncTask<Params, Progress, Result> execute(Params... params)
    {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final NGAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                         Params... params)
    {
        // Enforces a single run per instance: only PENDING passes, while RUNNING or FINISHED
        // throws.
        if (mStatus != Status.PENDING)
        {
            switch (mStatus)
            {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so a second execute called from inside onPreExecute throws.
        mStatus = Status.RUNNING;

        Log.d(LOG_TAG, String.format("start execute task [%s]", mTaskName));

        long startTime = System.currentTimeMillis();
        onPreExecute();
        long useTime = System.currentTimeMillis() - startTime;
        if (useTime >= onPreExecuteMaxTime)
        {
            sDefaultTaskMonitor.onPreExecute(mTaskName, useTime);
        }

        // Params are attached only after onPreExecute has returned, just before submission.
        mWorker.mParams = params;
        // If the pool refuses the future, NGRejectedExecutionHandler handles it.
        exec.execute(mFuture);

        return this;
    }

    /**
     * Queues a plain runnable on the default serial executor, behind any tasks already waiting
     * there.
     */
    public static void execute(Runnable runnable)
    {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Progress published after cancel is dropped; otherwise the values go to the main thread for
     * onProgressUpdate.
     */
    protected final void publishProgress(Progress... values)
    {
        if (!isCancelled())
        {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Chooses onCancelled whenever cancel was called at any point, even after doInBackground had
     * finished.
     */
    private void finish(Result result)
    {
        if (isCancelled())
        {
            onCancelled(result);
        }
        else
        {
            long startTime = System.currentTimeMillis();
            onPostExecute(result);
            long useTime = System.currentTimeMillis() - startTime;
            if (useTime >= OnPostExecuteTimeMaxTime)
            {
                sDefaultTaskMonitor.onPostExecute(mTaskName, useTime);
            }
        }

        // Set after the callback, so getStatus still returns RUNNING inside onPostExecute.
        mStatus = Status.FINISHED;
    }

    private static class InternalHandler extends Handler
    {
        public InternalHandler(Looper looper)
        {
            super(looper);
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg)
        {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what)
            {
                // The payload is the one-element array built by postResult.
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.finish(result.mData[0]);
                    break;
                // The whole progress varargs array is passed through unchanged.
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
            }
        }
    }

    /**
     * Pairs a task with its data so the single static handler knows which instance to call back.
     */
    private static class AsyncTaskResult<Data>
    {
        final NGAsyncTask mTask;
        final Data[] mData;

        AsyncTaskResult(NGAsyncTask task, Data... data)
        {
            mTask = task;
            mData = data;
        }
    }

    /**
     * The rejected runnable runs on a new thread unless the pool is shut down, so no queued task
     * is dropped. The report lists the queued tasks, one per line, and passes the queue size in
     * the time slot.
     */
    private static class NGRejectedExecutionHandler extends ThreadPoolExecutor.DiscardOldestPolicy
    {
        /**
         * The DiscardOldestPolicy parent is not called, so nothing is evicted; if the pool is shut
         * down, the rejected runnable is not run at all.
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
        {
            if (!e.isShutdown())
            {
                new Thread(r, LOG_TAG).start();
            }
            StringBuilder builder = new StringBuilder();
            // Example: a queue holding tasks A and B gives "A\nB\n" and a reported count of 2.
            for (Runnable runnable : e.getQueue())
            {
                builder.append(runnable.toString());
                builder.append("\n");
            }
            sDefaultTaskMonitor.onRejectedExecution(builder.toString(), e.getQueue().size());
        }
    }

    /**
     * At most one of its tasks is in the pool at a time. mActive is the running wrapper, and each
     * wrapper schedules the next one in finally, so a throwing task does not stall the queue.
     */
    private static class SerialExecutor implements Executor
    {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        public synchronized void execute(final Runnable r)
        {
            mTasks.offer(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        r.run();
                    }
                    finally
                    {
                        scheduleNext();
                    }
                }

                @Override
                public String toString()
                {
                    return r.toString();
                }
            });
            // The chain is started only when idle; otherwise the running wrapper's finally picks
            // this task up later.
            if (mActive == null)
            {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext()
        {
            // Leaves mActive null when the queue is empty, which lets the next execute restart the
            // chain.
            if ((mActive = mTasks.poll()) != null)
            {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }
}
