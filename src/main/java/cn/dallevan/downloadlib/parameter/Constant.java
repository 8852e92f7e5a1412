package cn.dallevan.downloadlib.parameter;

/**
 * The download manager's states and kinds.
 */
public class Constant {

    public enum ManagerStatus {
        MANAGER_UNINIT, MANAGER_RUNNING, MANAGER_INIT_FAIL
    }

    /**
     * Where a download source came from: the task's own URL, or one added later as a fallback.
     */
    public enum ResourceType {
        RES_TYPE_ORIGINAL, RES_TYPE_BACKUP
    }

    /**
     * A new task starts from nothing; a continued one resumes what its record file holds.
     */
    public enum CreateTaskMode {
        NEW_TASK, CONTINUE_TASK
    }
}
