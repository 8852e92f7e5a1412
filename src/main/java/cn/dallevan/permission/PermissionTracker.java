/*
 * Collects the step and mode numbers and the static reporting hooks that the permission code calls
 * at each stage of a request. The hook bodies shown hold no logic beyond an early return, so
 * calling them does not change the request flow.
 */
package cn.dallevan.permission;

public class PermissionTracker {
    /**
     * Steps follow a request: 1 at entry, 2 prepared, 3 launching, 4 requesting, 5 dialog shown, 6
     * destroyed, 7 finished; PermissionRequestImpl passes them to reportStep.
     */
    public static final int STEP_LAUNCHING = 3;
    /**
     * Modes match the scene numbers PermissionUtils passes: 2 for the SMS and phone-state request,
     * 3 for storage.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_DIALOG = 2;
    public static final int MODE_SETTINGS = 3;
    private static final String KEY_REQ = "permission_key_req";
    private static final String KEY_PERMISSION = "permission";
    private static final String KEY_REQ_ID = "permission_key_req_id";
    private static final String KEY_REQ_SCENE = "permission_key_req_scene";
    private static final String KEY_STEP = "permission_key_step";
    private static final String KEY_REQ_END = "permission_key_req_end";
    private static final String KEY_REQ_START = "permission_key_req_start";
    private static final String KEY_REQ_PROCESS = "permission_key_req_process";
    private static final String KEY_REQ_TIME_COUNT = "permission_key_req_time_count";
    private static final String KEY_REQ_JUDGE = "permission_key_req_judge";
    /**
     * Mutable default scene that PermissionUtils.requestPermissions passes as its mode; it starts
     * at 1, the same value as MODE_DEFAULT.
     */
    public static int stepIndex = 1;
    public static final int STEP_PREPARED = 2;
    public static final int STEP_REQUESTING = 4;
    public static final int STEP_DIALOG_SHOWN = 5;
    public static final int STEP_DESTROYED = 6;
    public static final int STEP_FINISHED = 7;

    private static boolean isRuntimeSupported() {
        return PermissionUtils.isRuntimePermissionRequired();
    }

    public static void reportStart() {
        if (!isRuntimeSupported()) {
            return;
        }
    }

    public static void reportEnd() {
        if (!isRuntimeSupported()) {
            return;
        }
    }

    public static void reportPermissionRequest(String requestId, int scene) {
    }

    public static void reportStep(int step) {
    }

    public static void reportPermissionCheck(String permission, int flag) {
    }

    public static void reportPermissionResult(String permission, int flag) {

    }

    public static void reportDuration(long duration) {
    }

    public static void reportError() {
    }

    public static void reportFinish() {
    }

    static void reportDialogShown() {
    }

    public static void reportDialogCancelled() {
    }

    public static void reportDontAskAgain() {
    }

    public static void reportPermissionDenial(String requestId, int scene) {
    }

    public static void reportForeground() {
    }

    public static void reportRestart() {
    }

    public static void reportSettingsOpened(boolean success) {
    }
}
