/*
 * Runs tasks one after another. run removes the head of the list, and ChainCallback installs
 * itself as that task's callback. When the child reports back, its own callback is called first,
 * and then run is invoked again for the next task. An empty list reports onSuccess(null) to the
 * sequence callback. cancel clears what remains and reports onFailed(null). Tasks marked by
 * Builder.stopWhenFailed are wrapped in StoppableTask, and their failure calls cancel instead of
 * moving on. Progress depends on each child calling its callback; a child that never reports
 * stalls the sequence.
 */
package cn.dallevan.base.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 按顺序依次执行子任务，
 * 可通过stopWhenFailed使某个子任务失败时终止后续子任务。
 */
public class SequenceTask extends Task {

    private List<Task> tasks;
    /**
     * One instance serves every child in turn. bind overwrites the stored task and callback, which
     * works because only one child is in flight at a time.
     */
    private final ChainCallback chainCallback = new ChainCallback();
    /**
     * Set only when run finds the list empty. cancel and ChainCallback check it, so a completed
     * sequence neither reports failure nor advances again.
     */
    private boolean finished;

    private SequenceTask(List<Task> tasks, Callback callback) {
        super(callback);
        this.tasks = tasks;
    }

    public int getTaskCount() {
        return this.tasks.size();
    }

    @Override
    public void run() {
        Task task = takeNext();
        if (task != null) {
            // Binding happens before task.run, so a child that completes synchronously already
            // reports through the chain.
            chainCallback.bind(task);
            task.run();
        } else {
            finished = true;
            if (getCallback() != null) {
                getCallback().onSuccess(null);
                finish();
            }
        }
    }

    public synchronized void cancel() {
        if (finished) {
            return;
        }
        // Once the list is cleared, a child still running finds nothing left when it completes.
        // The resulting run sets finished without reporting, because finish has already cleared
        // the sequence callback.
        tasks.clear();
        if (getCallback() != null) {
            getCallback().onFailed(null);
            finish();
        }
    }

    /**
     * Synchronized with cancel, so removing the head and clearing the list cannot interleave.
     */
    private synchronized Task takeNext() {
        if (!tasks.isEmpty()) {
            return tasks.remove(0);
        }
        return null;
    }

    private void runNext() {
        run();
    }

    private void finish() {
        setCallback(null);
        chainCallback.unbind();
    }

    public static class Builder {
        private List<Task> tasks = new ArrayList<>();
        private Task current;
        private Callback callback;

        public Builder append(Task task) {
            // Uses the list's equals-based contains, so the same task instance cannot be appended
            // twice.
            if (tasks.contains(task)) {
                throw new IllegalArgumentException("Do not append the same task.");
            }
            current = task;
            tasks.add(current);
            return this;
        }

        public Builder stopWhenFailed() {
            if (current == null) {
                throw new IllegalAccessError("Must call append() before stopWhenFailed method.");
            }
            // Only the most recently appended task is wrapped, and current is then cleared. A
            // second stopWhenFailed in a row therefore throws IllegalAccessError.
            StoppableTask stoppable = new StoppableTask(current);
            stoppable.enableStopOnFailure();
            tasks.set(tasks.size() - 1, stoppable);
            current = null;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public SequenceTask build() {
            if (tasks.isEmpty()) {
                throw new IllegalAccessError("Must call append() before build method.");
            }
            SequenceTask sequence = new SequenceTask(tasks, callback);
            // The built sequence keeps the old list, and the builder starts a new one, so reusing
            // the builder does not change a sequence already built.
            tasks = new ArrayList<>();
            current = null;
            return sequence;
        }
    }

    private class ChainCallback implements Callback<Object> {

        private Task task;
        private Callback callback;

        public void bind(Task task) {
            this.task = task;
            callback = task.getCallback();
            task.setCallback(this);
        }

        @Override
        public void onSuccess(Object result) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            if (!finished) {
                runNext();
            }
        }

        @Override
        public void onFailed(Object error) {
            if (callback != null) {
                callback.onFailed(error);
            }
            if (!finished) {
                // Only a StoppableTask with the flag set ends the sequence on failure. Any other
                // failing child simply moves on to the next task.
                if (task instanceof StoppableTask && ((StoppableTask) task).isStopOnFailure()) {
                    cancel();
                } else {
                    runNext();
                }
            }
        }

        private void unbind() {
            callback = null;
            task = null;
        }
    }

    private static class StoppableTask extends TaskWrapper {

        private boolean stopOnFailure;

        private StoppableTask(Task task) {
            super(task);
        }

        void enableStopOnFailure() {
            stopOnFailure = true;
        }

        boolean isStopOnFailure() {
            return stopOnFailure;
        }
    }
}
