/*
 * Runs one scan request. It checks the camera permission through GrantManager, opens
 * ScanQrCodeActivity once the permission is granted, and turns that screen's result, error or
 * cancel into an OnScanCallback success or a failure carrying a QRConstants code. Control is
 * driven entirely by callbacks: permission check, then an optional system request, then the scan
 * screen, then publishSuccess or publishErr.
 */
package com.torbenix.fenvevio.scan.base;

import android.Manifest;
import android.app.Activity;

import com.torbenix.fenvevio.grant.GrantCallback;
import com.torbenix.fenvevio.grant.GrantManager;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Map;

public class ScanQrCodeEngine {

    private static final String TAG = "scan#ScanQrCodeEngine";
    public static final String METHOD_SCAN = "scanQrCode";

    public static void scanQrCode(final Activity activity, final Map<String, Object> params, final ScanQrCode.OnScanCallback callback) {
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
        };
        LogUtil.i(TAG, "scanQrCode" + ", " + "start check permission");
        // Both denial branches produce the same no-permission code (2000 + 2 = 2002). They are
        // reached only after checkPermission has already asked the user.
        checkPermission(activity, permissions, new GrantCallback() {

            @Override
            public void onGranted(String permission) {
                startScanQRCode(activity, params, callback);
            }

            @Override
            public void onDeny(String permission) {
                publishErr(callback, QRConstants.ERR_CODE.ERR_SCAN_HAS_NO_PERMISSION, "has no camera permission!");
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                publishErr(callback, QRConstants.ERR_CODE.ERR_SCAN_HAS_NO_PERMISSION, "has no camera permission!");
            }
        });
    }

    private static void checkPermission(final Activity activity, final String[] permissions, final GrantCallback grantCallback) {
        // A denial from the first check does not fail the scan. It requests the permissions again
        // and hands the caller's callback straight to requestPermissions, so the user's answer to
        // that prompt decides between starting the scan and reporting the error. A never-ask
        // denial also goes through this request.
        GrantManager.checkPermissions(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {
                LogUtil.i("onGranted: " + permission);
                grantCallback.onGranted(permission);
            }

            @Override
            public void onDeny(String permission) {
                LogUtil.i("onDeny: " + permission);
                GrantManager.requestPermissions(activity, permissions, grantCallback);
            }

            @Override
            public void onDenyNeverAsk(String permission) {
                LogUtil.i("onDenyNeverAsk: " + permission);
                GrantManager.requestPermissions(activity, permissions, grantCallback);
            }
        });
    }

    private static void startScanQRCode(final Activity activity, final Map<String, Object> params, final ScanQrCode.OnScanCallback callback) {
        // This adapter maps the screen's three outcomes onto the caller's callback. The raw
        // decoded text becomes a success, a camera exception becomes code 2000, and a cancel
        // becomes code 2006.
        ScanQrCodeActivity.start(activity, new OnResultCallback() {

            @Override
            public void onScanResult(String jsonStr) {
                publishSuccess(callback, jsonStr);
            }

            @Override
            public void onScanError(Exception exception) {
                LogUtil.e(TAG, "scanQrCode" + "onScanError:" + exception.getMessage());
                // The camera error is reported to the user as a permission hint, whatever the
                // exception was. The exception's message is only logged.
                publishErr(callback, QRConstants.ERR_CODE.ERR_SCAN_INTERNAL_EXCEPTION, "无法打开相机，请在设置中开启相机权限");
            }

            @Override
            public void onScanCancel() {
                LogUtil.e(TAG, "scanQrCode" + "onScanCancelled");
                publishErr(callback, QRConstants.ERR_CODE.ERR_SCAN_CANCELLED, "扫码操作取消！");
            }
        });
    }

    /**
     * This method is public and silently does nothing when the callback is null. The permission
     * branches and the scan outcomes all route through it.
     */
    public static void publishErr(ScanQrCode.OnScanCallback callback, int code, String msg) {
        if (callback != null) {
            callback.onScanFailed(code, msg);
        }
    }

    private static void publishSuccess(ScanQrCode.OnScanCallback callback, String result) {
        if (callback != null) {
            callback.onScanSuccess(result);
        }
    }

    /**
     * This interface is package-private. It is implemented in startScanQRCode and called only by
     * ScanQrCodeActivity through its static listener.
     */
    interface OnResultCallback {
        void onScanResult(String jsonStr);

        void onScanError(Exception exception);

        void onScanCancel();
    }
}
