/*
 * Base for asynchronous work: a Runnable carrying a Callback that subclasses report to through
 * onSuccess or onFailed. The package-private getter and setter let SequenceTask substitute its own
 * chaining callback.
 */
package cn.dallevan.base.task;

/**
 * 异步任务
 */
public abstract class Task implements Runnable {

    protected Callback callback;

    public Task(Callback callback) {
        this.callback = callback;
    }

    Callback getCallback() {
        return callback;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 异步回调 */
    public interface Callback<T> {

        void onSuccess(T result);

        void onFailed(T result);
    }

    public static class EmptyCallback<T> implements Callback<T> {

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailed(T result) {
        }
    }
}
