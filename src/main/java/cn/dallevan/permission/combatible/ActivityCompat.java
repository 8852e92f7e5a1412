package cn.dallevan.permission.combatible;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Runtime-permission calls that are safe on every API level. Runtime permissions exist from API
 * 23; below it a permission is what the manifest declares and nothing is asked.
 */
public class ActivityCompat {

    /**
     * Asks the system for permissions; the answer reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * shouldShowRequestPermissionRationale: true when the user refused before without "never ask
     * again".
     */
    public static boolean a(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * checkSelfPermission: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
     */
    public static int b(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
