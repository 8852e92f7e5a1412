package cn.dallevan.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import cn.dallevan.permission.combatible.AppOpsCompat;

/**
 * Checks a permission by its app op, for systems that keep a permission's state there.
 */
public class AppOpsPermissionChecker {

    /**
     * The app op of a permission; null when none guards it or the system has no mapping (below API
     * 23).
     */
    public static String toOpName(String permission) {
        return AppOpsCompat.permissionToOp(permission);
    }

    /**
     * Whether this app may perform the op now. With no op there is nothing to refuse.
     */
    public static boolean isOpAllowed(Context context, String op) {
        if (op == null) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
