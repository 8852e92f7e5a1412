package cn.dallevan.permission;

import android.os.Bundle;

/**
 * The result of a permission request made through IPermissionRequestBridge: each permission is
 * reported granted or denied, then finished() gets a Bundle of permission name to granted.
 */
public interface PermissionResultCallbackBridge {

    void onGranted(String permission);

    void onDenied(String permission);

    void finished(Bundle result);
}
