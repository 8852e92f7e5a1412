package cn.dallevan.permission;

import android.os.Bundle;

/**
 * The result of a permission request made through IPermissionRequest: each permission is reported
 * granted or denied, then finished() gets a Bundle of permission name to granted.
 */
public interface PermissionResultCallBack {

    void onGranted(String permission);

    void onDenied(String permission);

    void finished(Bundle result);
}
