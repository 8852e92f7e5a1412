package cn.dallevan.base.task;

/**
 * A task that runs another task. Its callback is the wrapped task's, so whoever sets the callback
 * here is notified by the wrapped task.
 */
public class TaskWrapper extends Task {
    private final Task task;

    public TaskWrapper(Task task) {
        super(null);
        this.task = task;
    }

    @Override
    Callback getCallback() {
        return task.getCallback();
    }

    @Override
    void setCallback(Callback callback) {
        task.setCallback(callback);
    }

    @Override
    public void run() {
        task.run();
    }
}
