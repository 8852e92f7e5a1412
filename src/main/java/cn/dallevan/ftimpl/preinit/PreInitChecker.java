/*
 * Checks that the app's package holds each permission in REQUIRED and, on the first one it lacks,
 * keeps a message naming it for getMessage().
 */
package cn.dallevan.ftimpl.preinit;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.dallevan.base.log.LogHelper;

/**
 * What init needs before it starts: the permissions the SDK cannot work without, in the manifest.
 */
public class PreInitChecker {
    private static final String TAG = "PreInitChecker";
    private static final String[] REQUIRED = {"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

    private String message;

    /**
     * Stops at the first missing permission, so message names only that one; it stays null until a
     * check fails.
     */
    public boolean check(Context context) {
        for (String permission : REQUIRED) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                message = "缺少权限:" + permission;
                LogHelper.e(TAG, message);
                return false;
            }
        }
        return true;
    }

    public String getMessage() {
        return message;
    }
}
