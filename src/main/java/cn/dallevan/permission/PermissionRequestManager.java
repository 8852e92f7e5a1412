/*
 * A process-wide IPermissionRequest that delegates to whichever backend was last set, such as the
 * adapter installed by PermissionBridgeManager.setBridge. Until one is set, requests and activity
 * updates do nothing and hasPermission reports false.
 */
package cn.dallevan.permission;

import android.app.Activity;

import cn.dallevan.base.param.SDKParams;

/**
 * 权限申请的管理器
 */
public class PermissionRequestManager implements IPermissionRequest {
    private PermissionRequestManager() {

    }

    private IPermissionRequest request;

    public void setRequest(IPermissionRequest request) {
        // A null argument is ignored, so an existing backend cannot be cleared through this
        // setter.
        if (request == null) {
            return;
        }
        this.request = request;
    }

    public IPermissionRequest getRequest() {
        return request;
    }

    public static final PermissionRequestManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    private static class ManagerHolder {
        private static final PermissionRequestManager INSTANCE = new PermissionRequestManager();
    }

    @Override
    public void requestPermissionsForResult(String[] permissions, PermissionResultCallBack back, SDKParams sdkParams) {
        if (request != null) {
            request.requestPermissionsForResult(permissions, back, sdkParams);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        if (request != null) {
            return request.hasPermission(permission);
        }
        // With no backend there is no way to check, so the permission is reported as not granted.
        return false;
    }

    @Override
    public void setRealActivity(Activity realActivity) {
        if (request != null) {
            request.setRealActivity(realActivity);
        }
    }
}
