package cn.dallevan.permission.combatible;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

/**
 * AppOpsManager calls that are safe on every API level. The permission to op mapping exists from
 * API 23.
 */
public class AppOpsCompat {

    /**
     * The app op of a permission, or null when there is none.
     */
    public static String permissionToOp(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return AppOpsManager.permissionToOp(permission);
        }
        return null;
    }

    /**
     * Notes that this app performs op for packageName; returns the op's mode (MODE_ALLOWED,
     * MODE_IGNORED, ...).
     */
    public static int noteProxyOp(Context context, String op, String packageName) {
        if (Build.VERSION.SDK_INT >= 23) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOps.noteProxyOp(op, packageName);
        }
        return AppOpsManager.MODE_IGNORED;
    }
}
