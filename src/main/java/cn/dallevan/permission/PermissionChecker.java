package cn.dallevan.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import cn.dallevan.permission.combatible.AppOpsCompat;

/**
 * Utilities to check permissions.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * Constant returned when the given permission is granted.
     */
    public static final int GRANTED = 0;

    /**
     * Constant returned when the given permission is denied.
     */
    public static final int DENIED = -1;

    /**
     * Constant returned when the given permission has been granted to the package,
     * but the app-op for it has been denied.
     */
    public static final int APP_OP_DENIED = -2;

    public @interface PermissionResult {
    }

    /**
     * Checks whether a given package in a UID and PID has a given permission
     * and whether the app op that corresponds to this permission is allowed.
     *
     * <p>
     * Returns {@link #GRANTED}, {@link #DENIED} or {@link #APP_OP_DENIED}. If no package name
     * is given, the first package of the UID is used.</p>
     */
    public static int checkPermissionForUid(Context context, String permission, int pid,
            int uid, String packageName) {
        // Null input gives DENIED instead of an exception.
        if (context == null) {
            return DENIED;
        }

        if (permission == null) {
            return DENIED;
        }

        // The app-op is checked only after the permission itself is granted.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return DENIED;
        }

        String op = AppOpsCompat.permissionToOp(permission);

        // A permission with no app-op mapping counts as granted once the permission check passes.
        if (op == null) {
            return GRANTED;
        } else {
            if (packageName == null) {
                String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
                // A uid with no packages can't be checked against an app-op, so it is denied.
                if (packageNames == null || packageNames.length <= 0) {
                    return DENIED;
                }
                // For a uid shared by several packages, the first one returned is used.
                packageName = packageNames[0];
            }

            // Any mode other than MODE_ALLOWED gives APP_OP_DENIED, even though the permission
            // itself was granted.
            if (AppOpsCompat
                    .noteProxyOp(context, op, packageName) != AppOpsManager.MODE_ALLOWED) {
                return APP_OP_DENIED;
            }

            return GRANTED;
        }
    }

    /**
     * Checks whether the current process has a given permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return DENIED;
        }

        return checkPermissionForUid(context, permission, Process.myPid(),
                Process.myUid(), context.getPackageName());
    }

    /**
     * Checks whether the calling process has a given permission.
     *
     * <p>
     * Returns {@link #DENIED} when the caller is the current process.</p>
     *
     * @param permission  The permission to check.
     * @return Whether the calling process has the given permission.
     */
    public static int checkCallingPermission(Context context, String permission,
            String packageName) {
        if (context == null || permission == null) {
            return DENIED;
        }

        // In-process calls are always DENIED here. Use checkCallingOrSelfPermission to include
        // them.
        if (Binder.getCallingPid() == Process.myPid()) {
            return DENIED;
        }

        return checkPermissionForUid(context, permission, Binder.getCallingPid(),
                Binder.getCallingUid(), packageName);
    }

    /**
     * Checks whether the calling process or the current process has a given permission.
     *
     * <p>
     * When the caller is the current process, the current package name is used.</p>
     */
    public static int checkCallingOrSelfPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return DENIED;
        }

        // For a remote caller the package is null, so checkPermissionForUid uses the first package
        // of the calling uid.
        final String packageName = Binder.getCallingPid() == Process.myPid()
                ? context.getPackageName() : null;
        return checkPermissionForUid(context, permission, Binder.getCallingPid(),
                    Binder.getCallingUid(), packageName);
    }
}
