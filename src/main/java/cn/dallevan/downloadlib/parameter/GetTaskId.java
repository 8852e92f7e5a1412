package cn.dallevan.downloadlib.parameter;

/**
 * Receives the id createTask gives a new task.
 */
public class GetTaskId {
    private long taskId = -1;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
