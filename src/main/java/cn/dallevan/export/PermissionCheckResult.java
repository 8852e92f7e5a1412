/*
 * Callback that reports whether the requested permissions were all granted or were denied.
 */
package cn.dallevan.export;

public interface PermissionCheckResult {

    /**
     * 所有权限已经获取到
     */
    void onAllPermissionGranted();

    /**
     * 权限被拒绝
     */
    void onPermissionDenied();
}
