/*
 * Tracks a task through the Future that a thread pool stores in the public future field when the
 * task is submitted. Until that field is set, the task reports not submitted, not cancelled and
 * not done.
 */
package cn.dallevan.base.task;

import java.util.concurrent.Future;

public abstract class CancelableTask {

    public Future<?> future;

    // 是否已提交到线程池
    public boolean isSubmitted() {
        return (future != null);
    }

    public void cancel() {
        if(future == null) {
            return;
        }
        if (!future.isCancelled() && !future.isDone()) {
            // Passing false lets an execute() that is already running finish, and keeps a queued
            // one from starting.
            future.cancel(false);
        }
    }

    public boolean isCancelled() {
        if(future == null) {
            return false;
        }
        return future.isCancelled();
    }

    public boolean isDone() {
        if(future == null) {
            return false;
        }
        return future.isDone();
    }

    public abstract void execute();

}
