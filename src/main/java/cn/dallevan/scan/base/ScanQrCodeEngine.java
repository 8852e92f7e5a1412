/*
 * Checks camera permission, opens the scan screen, decodes its raw text and sends auth codes to
 * the adapter's scan-login handler and order codes to its scan-pay handler. Failures are reported
 * to the caller's OnScanCallback with type "unknown": no permission 1002, camera error 1000,
 * cancel 1006, or the decoder's code. Success is left to the adapter, which receives the caller's
 * params and callback.
 */
package cn.dallevan.scan.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.permission.PermissionResultCallbackBridge;
import cn.dallevan.permission.PermissionUtils;
import cn.dallevan.scan.base.adapter.IRequestAdapter;

import java.lang.ref.WeakReference;

public class ScanQrCodeEngine {

    private static final String TAG = "ScanQrCodeEngine";

    public static final String SCAN_ACTION = "scanQrCode";

    /**
     * @param activity 当前activity
     * @param params   扫码参数
     * @param callback 扫码结果回调
     */
    public static void scan(final Activity activity, final SDKParams params, final ScanQrCode.OnScanCallback callback) {
        // With permission held the scanner opens at once; otherwise the permission is requested at
        // runtime where the platform supports it, or else the settings dialog is shown.
        if (!PermissionUtils.checkPermission(Manifest.permission.CAMERA)) {
            if (PermissionUtils.isRuntimePermissionRequired()) {
                PermissionUtils.requestPermissionsWithMode(new String[]{Manifest.permission.CAMERA}, new PermissionResultCallbackBridge() {
                    @Override
                    public void onGranted(String permissionId) {
                        LogHelper.d("onGranted");
                    }

                    @Override
                    public void onDenied(String permissionId) {
                        // The settings dialog reports failure 1002 to the caller when its button
                        // is pressed.
                        showCameraPermissionDialog(activity,params,callback);
                        LogHelper.stat(BizStat.QRCODE_HAS_CAMERA_PERMISSION).b().d();
                    }

                    @Override
                    public void finished(Bundle result) {
                        // The scanner opens only from here, on the final result, never from
                        // onGranted. A missing key counts as denied; a denial was counted and
                        // reported through onDenied's dialog.
                        boolean granted = result.getBoolean(Manifest.permission.CAMERA, false);
                        if (granted) {
                            openScanner(activity,params,callback);
                        } else {
                            LogHelper.w(TAG, "scanQrCode onScanError has no permission!");
                        }
                    }
                }, null, 101);
            } else {
                showCameraPermissionDialog(activity,params,callback);
            }
        } else {
            openScanner(activity,params,callback);
        }
    }

    private static void showCameraPermissionDialog(final Activity activity, final SDKParams params, final ScanQrCode.OnScanCallback callback){
        // The button handler keeps the activity only weakly, so it passes null to the settings
        // call if the activity is gone by then.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("请在系统设置中开启应用的拍照权限")
                .setCancelable(false)
                .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        PermissionUtils.openPermissionSettings(activityRef.get());
                        LogHelper.w(TAG, "showSettingsDialog dialog close with activity is null, not show qrcode view!");
                        // Failure is reported right after sending the user to settings, and no
                        // scan follows when they return; the caller must start a new scan.
                        notifyScanFailed(callback, "unknown", 1002, "has no camera permission!");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private static void openScanner(final Activity activity, final SDKParams params, final ScanQrCode.OnScanCallback callback){
        LogHelper.stat(BizStat.QRCODE_HAS_CAMERA_PERMISSION).a().d();
        ScanQrCodeActivity.start(new OnResultCallback() {
            @Override
            public void onScanResult(String result) {
                ScanQrCodeDecoder.decode(result, new ScanQrCodeDecoder.OnDecodeCallback() {
                    @Override
                    public void onDecodeSuccess(QrCodeInfo info) {
                        LogHelper.stat(BizStat.QRCODE_SCAN_RESULT).a().d();
                        //生成登录授权处理请求
                        if (ScanQrCodeDecoder.TYPE_AUTH.equals(info.type)) {
                            LogHelper.stat(BizStat.QRCODE_SCENE_SCAN).a().d();

                            IRequestAdapter adapter = ScanQrCode.getInstance().getRequestAdapter();
                            if (adapter != null) {
                                adapter.onRequestScanLogin(info, params, callback);
                            }
                        } else if (ScanQrCodeDecoder.TYPE_ORDER.equals(info.type)) {
                            LogHelper.stat(BizStat.QRCODE_SCENE_SCAN).b().d();
                            IRequestAdapter adapter = ScanQrCode.getInstance().getRequestAdapter();
                            if (adapter != null) {
                                adapter.onRequestScanPay(info, params, callback);
                            }
                        }
                    }

                    @Override
                    public void onDecodeFailed(int errCode, String errMsg) {
                        LogHelper.stat(BizStat.QRCODE_SCAN_RESULT).b().d();
                        notifyScanFailed(callback, "unknown", errCode, errMsg);
                    }
                });
            }

            @Override
            public void onScanError(Exception e) {
                LogHelper.w(TAG, "scanQrCodeonScanError:" + e.getMessage());
                // The exception is only logged; the caller gets code 1000 with a fixed message.
                notifyScanFailed(callback, "unknown", 1000, "无法打开相机，请在设置中开启相机权限");
            }

            @Override
            public void onScanCancel() {
                LogHelper.w(TAG, "scanQrCodeonScanCancelled");
                // The close button, a null result and a destroy while finishing all arrive here as
                // 1006.
                notifyScanFailed(callback, "unknown", 1006, "扫码操作取消！");
            }
        });
    }

    /**
     * 通知扫描失败
     *
     * @param callback 扫描回调
     * @param type     类型
     * @param errCode  错误码
     * @param errMsg   错误信息
     */
    public static void notifyScanFailed(ScanQrCode.OnScanCallback callback
            , String type, int errCode, String errMsg) {
        // A null callback is accepted and the report is skipped.
        if (callback != null) {
            callback.onScanFailed(type, errCode, errMsg);
        }
    }

    /**
     * 通知扫描成功
     *
     * @param callback 扫描回调
     * @param type     类型
     * @param result   结果
     */
    private static void notifyScanSuccess(ScanQrCode.OnScanCallback callback
            , String type, SDKParams result) {
        if (callback != null) {
            callback.onScanSuccess(type, result);
        }
    }

    /**
     * Links the scan screen to this engine; the screen calls at most one of these methods per
     * launch.
     */
    interface OnResultCallback {

        void onScanResult(String result);

        void onScanError(Exception e);

        void onScanCancel();
    }
}
