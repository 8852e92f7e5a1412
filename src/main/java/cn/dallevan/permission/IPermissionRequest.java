package cn.dallevan.permission;

import android.app.Activity;

import cn.dallevan.base.param.SDKParams;

/**
 * PermissionActivity passes it the current activity. If an implementation is also an IProxyBridge,
 * it gets lifecycle calls as well.
 */
public interface IPermissionRequest {

    /***
     * 检查是否缺失权限
     *
     * @param permission 要检查的权限
     * @return  如果给定的权限未被授予，返回false
     */
    boolean hasPermission(String permission);

    /***
     * 请求权限，并异步返回结果
     *
     * @param permissions   请求的权限
     * @param callback  结果回调
     */
    void requestPermissionsForResult(String[] permissions, PermissionResultCallBack callback, SDKParams sdkParams);
    /***
     * 设置当前activity
     *
     * @param activity 当前activity
     */
    void setRealActivity(Activity activity);
}
