/*
 * Static entry points for checking and requesting permissions, all routed through the
 * IPermissionRequestBridge that the static initializer installs as a new PermissionRequestImpl.
 * Request methods wrap the caller's callback in a dynamic proxy that reports when finished
 * arrives, force a launch flag into the SDKParams, and hand everything to the bridge with a scene
 * number. The class also opens a permission settings screen and keeps boolean flags in a
 * SharedPreferences file that the request code reads, such as the dialog opt-out and the first-run
 * marker.
 */
package cn.dallevan.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.export.PermissionCheckResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static final String SMS_FAILED_MESSAGE = "短信发送失败，请获取验证码进行登录";
    static final String XIAOMI_MANUFACTURER = "xiaomi";
    private static final String LOG_TAG = "PermissionUtils";
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final int targetSdkVersion;
    private static SharedPreferences preferences;

    static {
        // Runs on first use of the class and needs the application context already available; the
        // bridge is set here, so getBridge relies on this having run.
        targetSdkVersion = AppContextHelper.appContext().getApplicationInfo().targetSdkVersion;
        PermissionBridgeManager.getInstance().setBridge(new PermissionRequestImpl());
    }

    public static IPermissionRequestBridge getBridge() {
        return PermissionBridgeManager.getInstance().getBridge();
    }

    public static boolean isPermissionGrantedOrLegacy(String key) {
        // When the device or the target is below API 23, everything counts as granted without
        // asking the bridge.
        if (!PermissionUtils.isRuntimePermissionRequired()) {
            return true;
        }

        return checkPermission(key);
    }

    public static boolean checkPermission(String key) {
        return getBridge().hasPermission(key);
    }

    public static void requestPermissionsWithMode(String[] permissionGroup, PermissionResultCallbackBridge callback,
                                                  SDKParams param, int permissionMode) {
        PermissionResultCallbackBridge callbackBridge = null;
        // The proxy implements only the interfaces the callback's own class declares directly, as
        // getInterfaces returns, so a class that inherits PermissionResultCallbackBridge from a
        // superclass fails the cast with ClassCastException; a null callback stays null.
        if (callback != null) {
            InvocationHandler invocationHandler = new CallbackProxyHandler(callback, permissionMode);
            ClassLoader classLoader = callback.getClass().getClassLoader();
            Class[] interfaces = callback.getClass().getInterfaces();
            callbackBridge = (PermissionResultCallbackBridge) Proxy.newProxyInstance(classLoader, interfaces,
                    invocationHandler);
        }

        SDKParams params;
        params = new SDKParams(param);
        // Put after the caller's values, so any flag the caller passed is replaced before
        // createConfig reads it.
        params.put("flag", 0x12000000);

        PermissionUtils.getBridge().requestPermissionsForResult(permissionGroup, callbackBridge, params);
    }

    public static void requestPermissions(String[] permissionGroup, PermissionResultCallbackBridge callback,
                                          SDKParams param) {
        // Uses the mutable PermissionTracker.stepIndex as the scene.
        requestPermissionsWithMode(permissionGroup, callback, param, PermissionTracker.stepIndex);
    }

    public static void requestSmsAndPhoneStatePermissions(PermissionResultCallbackBridge callback) {
        SDKParams option = new SDKParams();
        option.put("flag", 0x12000000);
        // opendialog lets the bridge show its explanation dialog unless the user saved the
        // opt-out; scene 2.
        option.put("opendialog", true);
        requestPermissionsWithMode((new String[]{"android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"})
                , callback, option, 2);
    }

    public static void requestStoragePermission(PermissionResultCallbackBridge callback) {
        requestStoragePermissionWithParams(callback, null);
    }

    public static void requestStoragePermissionWithParams(PermissionResultCallbackBridge callback, SDKParams params) {
        // Null params are accepted; scene 3.
        requestPermissionsWithMode((new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}), callback, params, 3);
    }

    public static void checkAndRequestPermissions(int requestCode, String... permissions) {
        requestPermissionsWithCallback(requestCode, null, permissions);
    }

    public static void requestPermissionsWithCallback(int requestScene, final PermissionCheckResult resultCallback,
                                                      String... permissions) {
        List<String> requestedPermissions = getNotGrantedPermissions(permissions);
        int count = requestedPermissions.size();
        // Nothing missing means success right away, without touching the bridge or creating a
        // proxy.
        if (count == 0) {
            if (resultCallback != null) {
                resultCallback.onAllPermissionGranted();
            }
        } else if (PermissionUtils.isRuntimePermissionRequired()) {
            final String[] missingPermissions = new String[count];
            requestedPermissions.toArray(missingPermissions);

            // An anonymous class implementing the interface directly, which meets the proxy's
            // getInterfaces requirement; only finished is acted on.
            PermissionResultCallbackBridge resultHandler = new PermissionResultCallbackBridge() {
                @Override
                public void onGranted(String permission) {
                }

                @Override
                public void onDenied(String permission) {
                }

                @Override
                public void finished(Bundle result) {
                    String[] checkedPermissions = missingPermissions;

                    int length = checkedPermissions.length;
                    int index = 0;

                    boolean isGranted;
                    // Every missing permission must map to true; e.g. {A: true, B: false} stops at
                    // B and reports denial, and a permission absent from the Bundle counts as
                    // false.
                    while (true) {
                        if (index < length) {
                            String permission = checkedPermissions[index];
                            boolean granted = result.getBoolean(permission, false);
                            if (granted) {
                                ++index;
                                continue;
                            }
                            isGranted = false;
                            break;
                        }
                        isGranted = true;
                        break;
                    }

                    if (resultCallback != null) {
                        if (isGranted) {
                            resultCallback.onAllPermissionGranted();
                        } else {
                            resultCallback.onPermissionDenied();
                        }

                    }
                }
            };
            requestPermissionsWithMode(missingPermissions, resultHandler, null, requestScene);
        } else if (resultCallback != null) {
            // Runtime permissions don't apply, yet some permission is not granted, so denial is
            // reported without any request.
            resultCallback.onPermissionDenied();
        }
    }

    public static void showSettingsDialog(final Context context, String success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back and outside touches cannot close the dialog; its one button cancels it and opens
        // the settings screen.
        builder.setMessage(success).setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openPermissionSettings(context);
                LogHelper.w(LOG_TAG, "showSettingsDialog dialog close with activity is null, not show qrcode view!");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static List<String> getNotGrantedPermissions(String... permissions) {
        List<String> notGrantedPermissions = new ArrayList<>();
        String[] checkedPermissions = permissions;
        int length = permissions.length;

        for (int i = 0; i < length; ++i) {
            String permission = checkedPermissions[i];
            // Input order is kept; each check goes through the bridge's hasPermission.
            if (!checkPermission(permission)) {
                notGrantedPermissions.add(permission);
            }
        }

        return notGrantedPermissions;
    }

    private static boolean openAppDetailsSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), (String) null));
            intent.addFlags(0x10000000);
            intent.addFlags(0x800000);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Can throw when nothing handles the action; openPermissionSettings catches that and falls
     * back to the app details screen.
     */
    private static void openMiuiPermissionEditor(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(0x10000000);
        intent.addFlags(0x800000);
        context.startActivity(intent);
    }

    public static boolean openPermissionSettings(Context context) {
        try {
            // The manufacturer-specific editor is tried only on the matching device; if it throws,
            // the app details screen is used and its own result returned.
            if (XIAOMI_MANUFACTURER.equalsIgnoreCase(MANUFACTURER)) {
                openMiuiPermissionEditor(context);
            } else {
                openAppDetailsSettings(context);
            }
            return true;
        } catch (Exception ex) {
            return openAppDetailsSettings(context);
        }
    }

    public static void saveBooleanConfig(String key, boolean value) {
        // Opened lazily by whichever accessor runs first, then reused by both.
        if (preferences == null) {
            preferences = AppContextHelper.appContext().getSharedPreferences("permissionConfig", 0);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously, so the value is stored before the caller continues, e.g.
        // the first-run flag read by the next request.
        editor.commit();
    }

    public static boolean getSavedBoolean(String key, boolean defaultValue) {
        if (preferences == null) {
            preferences = AppContextHelper.appContext().getSharedPreferences("permissionConfig", 0);
        }

        return preferences.getBoolean(key, defaultValue);
    }

    public static int dpToPixels(float dimension) {
        DisplayMetrics metrics = AppContextHelper.appContext().getResources().getDisplayMetrics();
        // The input is treated as measured at density 2 and rescaled; e.g. 48 on a density-3.0
        // screen gives 48 / 2 * 3.0 + 0.5 = 72.5, truncated to 72.
        float screenDensity = (float) 2;
        float pixelSize = dimension / screenDensity;
        return (int) (pixelSize * metrics.density + 0.5F);
    }

    public static boolean isRuntimePermissionRequired() {
        // Re-read on every call; both device and target must be API 23 or higher, e.g. target 22
        // on an API 30 device returns false.
        int applicationTargetSdkVersion = AppContextHelper.appContext().getApplicationInfo().targetSdkVersion;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || applicationTargetSdkVersion < Build.VERSION_CODES.M) {
            return false;
        }

        return true;
    }

    // Forwards every callback call and records when the request has finished
    private static class CallbackProxyHandler implements InvocationHandler {
        private PermissionResultCallbackBridge callback;
        private String requestId;
        private int requestScene;

        private CallbackProxyHandler(PermissionResultCallbackBridge callback, int requestScene) {
            this.callback = callback;
            // The id joins this handler's default toString with the current time; it is reported
            // with the scene now and again when finished arrives.
            this.requestId = this.toString() + System.currentTimeMillis();
            this.requestScene = requestScene;
            PermissionTracker.reportPermissionRequest(this.requestId, this.requestScene);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every call is forwarded before the finished check; the callback's return value is
            // dropped and null returned, which fits the void callback methods.
            method.invoke(callback, args);
            if ("finished".equals(method.getName())) {
                PermissionTracker.reportPermissionDenial(requestId, requestScene);
            }

            return null;
        }
    }
}
