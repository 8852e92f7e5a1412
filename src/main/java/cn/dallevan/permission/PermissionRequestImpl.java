/*
 * Runs a runtime-permission request in two phases: requestPermissionsForResult drops permissions
 * already granted, then either reports at once or launches a separate activity carrying the rest.
 * That activity is handed in through attach, and its onCreate may show an explanation dialog or
 * open system settings before asking for the permissions. Results are re-read with hasPermission
 * and delivered on the main thread by notifyPermissionStates, as onGranted or onDenied per
 * permission followed by finished with a permission-to-boolean Bundle. An application-wide
 * lifecycle listener watches activities resuming and being destroyed, so the request can be
 * re-launched or its results delivered after the user comes back from settings. The static
 * requestState and requestCancelled flags are shared by every instance and steer those listener
 * decisions.
 */
package cn.dallevan.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import cn.dallevan.base.activity.ActivityLauncher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.crash.ForegroundMonitor;
import cn.dallevan.crash.IStateChanage;
import cn.dallevan.permission.combatible.ActivityCompat;

import java.util.Arrays;

public class PermissionRequestImpl implements IPermissionRequestBridge {
    private static final String TAG = "i";
    private static final int MAX_REQUEST_COUNT = 20;
    private static final String PROXY_ACTIVITY_CLASS_NAME = "cn.dallevan.base.activity.proxy.ProxyActivity";
    private static final String REQUEST_MODE_KEY = "requestMode";
    private static final int REQUEST_MODE_VALUE = 1;
    /**
     * Static, so shared across instances: reset to 0 per request, set to 4 when this class
     * finishes the proxy activity or the settings button is pressed, and set to 3 once the resume
     * listener has delivered results.
     */
    private static int requestState;
    /**
     * Static flag that, when true, blocks launchPermissionActivity and stops onActivityDestroyed
     * from re-launching; it is set by the dialog buttons, the settings-only path and a delivered
     * system result, and reset at the start of each request.
     */
    private static boolean requestCancelled;
    /**
     * Read once at class load and compared case-insensitively in isPermissionGranted.
     */
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private PermissionOptions requestConfig;
    /**
     * The activity given to attach; onCreate does nothing while it is null, and it is cleared
     * before each launch and in onDestroy.
     */
    private Activity activity;
    /**
     * Set separately through setRealActivity and used only as the target of ActivityCompat.a,
     * while dialogs and finishing use activity.
     */
    private Activity realActivity;
    private Dialog permissionDialog;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private boolean lifecycleRegistered = false;
    /**
     * Kept from the launch intent so onRequestPermissionsResult re-checks exactly the permissions
     * that were launched.
     */
    private String[] requestedPermissions;
    private PermissionResultCallbackBridge resultCallback;

    public PermissionRequestImpl() {
        // Defaults cover any use before a request; requestPermissionsForResult replaces them from
        // its SDKParams.
        this.requestConfig = PermissionOptions.Builder.defaultOptions();
    }

    @Override
    public void requestPermissionsForResult(final String[] permissions, PermissionResultCallbackBridge resultCallback, SDKParams param) {
        LogHelper.d(TAG, "requestPermissionsForResult request permissions: " + Arrays.toString(permissions));
        long startTime = System.currentTimeMillis();
        PermissionTracker.reportStep(1);
        // check permissions ;
        if (permissions == null || permissions.length == 0) {
            // A null or empty array returns without touching the callback, so finished is never
            // delivered for it.
            return;
        }

        // Reset the shared flags so a cancel left over from an earlier request cannot block
        // launchPermissionActivity now.
        requestState = 0;
        requestCancelled = false;
        requestConfig = createConfig(param);
        this.resultCallback = resultCallback;

        // Only ungranted permissions move on; e.g. [A, B, C] with B granted leaves [A, C], and if
        // none remain the else branch delivers finished with an empty Bundle.
        String[] remainingPermissions = getUngrantedPermissions(permissions);
        boolean allPermissionsGranted = remainingPermissions.length <= 0;
        PermissionTracker.reportStep(PermissionTracker.STEP_PREPARED);
        // When runtime permissions don't apply (device or target below API 23) the request is
        // answered straight away; each leftover permission then goes to onDenied unless
        // hasPermission now finds it granted.
        if (PermissionUtils.isRuntimePermissionRequired() && !allPermissionsGranted) {
            PermissionTracker.reportStep(PermissionTracker.STEP_LAUNCHING);
            launchPermissionActivity(remainingPermissions);
        } else {
            notifyPermissionResults(remainingPermissions);
        }

        long endTime = System.currentTimeMillis();
        PermissionTracker.reportDuration(endTime - startTime);
    }

    private String[] getUngrantedPermissions(String[] permissions) {
        int pos = 0;
        // Ungranted names are joined with commas and split again at the end, keeping input order;
        // e.g. A denied, B granted, C denied builds "A,C" and returns [A, C].
        StringBuilder ungrantedPermissions = new StringBuilder();
        int length = permissions.length;

        for (int i = 0; i < length; ++i) {
            String permission = permissions[i];
            boolean permissionGranted = this.hasPermission(permission);
            if (!permissionGranted) {
                if (pos == 0) {
                    ungrantedPermissions.append(permission);
                } else {
                    ungrantedPermissions.append(",");
                    ungrantedPermissions.append(permission);
                }

                PermissionTracker.reportPermissionCheck(permission, 0);
                ++pos;
            } else {
                PermissionTracker.reportPermissionCheck(permission, 1);
            }
        }

        String unauthorizedList = ungrantedPermissions.toString();
        if (!TextUtils.isEmpty(unauthorizedList)) {
            return unauthorizedList.split(",");
        }
        // With nothing ungranted an empty array is returned instead of splitting an empty string.
        return new String[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean hasPermission(String permission) {
        LogHelper.d(TAG, "hasPermission check permission: " + permission);
        return isPermissionGranted(permission);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate 开始请求权限");
        // onCreate only works after attach; without an activity it returns and nothing is
        // requested.
        if (this.activity == null) {
            return;
        }

        Intent proxyIntent = this.activity.getIntent();
        String[] permissionStr = proxyIntent.getStringArrayExtra("permission");
        // The key matches the Bundle built in launchPermissionActivity; a missing or empty array
        // just closes the activity and no callback runs.
        if (permissionStr == null || permissionStr.length == 0) {
            this.activity.finish();
            return;
        }

        this.requestedPermissions = permissionStr;
        this.doRequestPermissions(this.activity, permissionStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        return false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutparams) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void attach(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        LogHelper.d(TAG, "onDestroy 权限请求结束");
        // Clearing the reference makes a later onCreate on this instance return early until attach
        // runs again.
        this.activity = null;

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] result) {
        LogHelper.d(TAG, "onRequestPermissionsResult 权限回调通知：" + Arrays.toString(permissions) + ",result: " + Arrays.toString(result));

        // The system's permissions and result arrays are only logged; the outcome is re-read
        // through hasPermission for requestedPermissions.
        Activity currentActivity = activity;
        notifyPermissionStates(currentActivity, requestedPermissions);
        if (currentActivity != null) {
            // Marked cancelled before finishing so the destroy listener does not re-launch a
            // request that has already been answered.
            requestCancelled = true;
            currentActivity.finish();
        }
    }

    @Override
    public void setRealActivity(Activity activity) {
        realActivity = activity;
    }

    private PermissionOptions createConfig(SDKParams params) {
        PermissionOptions config;
        // Null params fall back to defaults; requestPermissionsWithMode always passes a non-null
        // SDKParams, so only direct callers reach this branch.
        if (params == null) {
            config = PermissionOptions.Builder.defaultOptions();
        } else {
            // A saved disableDialog, written when the dialog's checkbox was ticked before a button
            // was pressed, overrides the caller: e.g. opendialog=true with the flag saved builds
            // the options with false.
            boolean disableDialog = PermissionUtils.getSavedBoolean("disableDialog", false);
            boolean openDialog = params.get("opendialog", false);
            boolean shouldOpenSettings = params.get("goToSetting", false);
            int iFlag = params.get("flag", Intent.FLAG_ACTIVITY_NEW_TASK);
            if (disableDialog) {
                openDialog = false;
            }
            config = new PermissionOptions.Builder(openDialog, shouldOpenSettings, iFlag).build();
        }

        return config;
    }

    private void launchPermissionActivity(final String[] permission) {
        // A request already cancelled or answered is not re-opened.
        if (requestCancelled) {
            return;
        }

        // Drop the previous dialog and activity so stale references are not reused; the new
        // activity arrives through attach.
        permissionDialog = null;
        activity = null;
        Bundle b = new Bundle();
        // The "permission" key is what onCreate reads back from the launched activity's intent.
        b.putStringArray("permission", permission);
        b.putInt(REQUEST_MODE_KEY, REQUEST_MODE_VALUE);

        String className = PermissionActivity.class.getName();
        String pkg = PermissionActivity.class.getPackage().getName();
        ActivityLauncher.launchProxy(pkg, className,
                b);

        requestCancelled = false;
    }

    private void notifyPermissionResults(String[] permissions) {
        if (resultCallback == null) {
            // Without a callback nothing is posted at all.
            return;
        }
        notifyPermissionStates(null, permissions);
    }

    private void notifyPermissionStates(final Activity activity, final String[] permissions) {
        // Always posted to the main looper, even from the main thread, so callbacks run on the UI
        // thread after the current call returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The callback is checked when the task runs, not when it is posted.
                if (resultCallback == null) {
                    return;
                }
                // With a null array nothing is reported, not even finished.
                if (permissions != null) {
                    Bundle resultInfo = new Bundle();
                    for (String permission : permissions) {
                        boolean hasPermission = hasPermission(permission);
                        if (hasPermission) {
                            LogHelper.d(TAG, "notifyPermissionsChange " + permission + " 权限已授权");
                            resultCallback.onGranted(permission);
                            PermissionTracker.reportPermissionResult(permission, 1);
                        } else {
                            LogHelper.d(TAG, "notifyPermissionsChange " + permission + " 权限已拒绝");
                            resultCallback.onDenied(permission);
                            PermissionTracker.reportPermissionResult(permission, 0);
                        }
                        // Each permission's final state is stored under its own name, giving the
                        // map finished receives after all per-permission callbacks.
                        resultInfo.putBoolean(permission, hasPermission);
                    }
                    LogHelper.d(TAG, "notifyPermissionsChange 完成动态申请授权操作: " + resultInfo);
                    resultCallback.finished(resultInfo);
                    PermissionTracker.reportStep(PermissionTracker.STEP_FINISHED);
                }
            }
        });
    }

    private void doRequestPermissions(Activity activity, String[] permissions) {
        // Needs both an activity and permissions; otherwise nothing happens and the activity stays
        // open.
        if (activity != null && permissions != null) {
            // The listener is installed before any branch, so the early returns below are watched
            // too.
            registerLifecycleCallback(activity, permissions);
            // Settings-only path: no dialog and no system request; the request is marked
            // cancelled, settings are opened and the proxy is finished, which sets requestState to
            // 4 so the resume listener delivers results on return.
            if (this.requestConfig.disableDialog) {
                requestCancelled = true;
                checkForegroundState(activity);
                finishProxyActivity(activity);
                return;
            }

            // isFirstRun runs first and stores its flag, so the very first request on the install
            // skips the dialog and uses up that flag even when enabledFlag is false.
            if (!this.isFirstRun() && this.requestConfig.enabledFlag) {
                for (String permission : permissions) {
                    // The dialog appears as soon as one permission is neither granted nor
                    // skippable; otherwise all permissions go to ActivityCompat.a together.
                    if (!this.hasPermission(permission) && !this.canSkipPermission(activity, permission)) {
                        showPermissionDialog(activity, permissions);
                        return;
                    }
                }
            }

            PermissionTracker.reportStep(PermissionTracker.STEP_REQUESTING);
            LogHelper.d(TAG, "requestPermissions 请求权限");
            // Request code 1 is passed, but onRequestPermissionsResult does not check the code.
            ActivityCompat.a(this.realActivity, permissions, 1);
        }
    }

    private void registerLifecycleCallback(final Activity activity, final String[] permissions) {
        // Registered at most once at a time; each handler that unregisters clears the flag,
        // letting a later request register again.
        if (this.lifecycleRegistered) {
            return;
        }

        Context appContext = AppContextHelper.appContext();
        // Without an Application context no listener is installed and the relaunch and return
        // handling below never runs.
        if (appContext instanceof Application) {
            final Application application = (Application) appContext;
            this.lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(final Activity resumedActivity) {
                    // Matched by class name, case-insensitively, against the fixed proxy class
                    // name.
                    boolean isProxyActivity = PermissionRequestImpl.PROXY_ACTIVITY_CLASS_NAME.equalsIgnoreCase(resumedActivity
                            .getClass().getName());
                    // When the proxy itself resumes, or no callback exists, only the
                    // return-from-settings case is handled and the listener stays registered.
                    if (isProxyActivity || resultCallback == null) {
                        // State 4 with disableDialog means the proxy was finished after settings
                        // were opened; switching to 3 first makes the delivery happen once.
                        if (requestState == 4 && requestConfig.disableDialog) {
                            requestState = 3;
                            notifyPermissionStates(activity, permissions);
                            LogHelper.d(TAG, "addActivityLifeCycle; 设置回来");
                        }

                        LogHelper.d(TAG, "addActivityLifeCycle 重启activity:>>>>>>>" + resumedActivity
                                .getClass().getName());
                    } else {
                        // Another activity resumed: if this class closed the proxy (state 4)
                        // results are delivered once; otherwise the proxy is closed and a fresh
                        // request launched, which launchPermissionActivity skips when
                        // requestCancelled is set.
                        LogHelper.d(TAG, "addActivityLifeCycle 游戏重启处理");
                        if (requestState == 4) {
                            LogHelper.d(TAG, "addActivityLifeCycle 游戏重启回调");
                            requestState = 3;
                            notifyPermissionStates(activity, permissions);
                        } else {
                            finishProxyActivity(activity);
                            launchPermissionActivity(permissions);
                            LogHelper.d(TAG, "addActivityLifeCycle 游戏重启显示设置界面");
                        }

                        // Either way this listener is finished with and removed, so a later
                        // request can register its own.
                        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                        lifecycleRegistered = false;
                        lifecycleCallbacks = null;
                    }
                    super.onActivityResumed(resumedActivity);
                }

                @Override
                public void onActivityDestroyed(Activity destroyedActivity) {
                    super.onActivityDestroyed(destroyedActivity);
                    // Fires for any activity in the app, not only the proxy; the listener removes
                    // itself on the first destruction it sees.
                    application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleRegistered = false;
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }

                    // If the request was neither answered nor cancelled it is re-opened after 200
                    // ms, closing the old proxy first; launchPermissionActivity checks
                    // requestCancelled again at that time.
                    if (!requestCancelled) {
                        UIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishProxyActivity(activity);
                                launchPermissionActivity(permissions);
                                LogHelper.d(TAG, "addActivityLifeCycle; destroy openActivity");
                            }
                        }, 200L);
                    }

                    LogHelper.d(TAG, "addActivityLifeCycle; onActivityDestroyed");
                    PermissionTracker.reportStep(PermissionTracker.STEP_DESTROYED);
                }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleRegistered = true;
        }
    }

    private void finishProxyActivity(Activity activity) {
        // Null-safe, and an activity already finishing is left alone without changing
        // requestState.
        if (activity == null) {
            return;
        }

        if (!activity.isFinishing()) {
            // State 4 records that this class closed the proxy; the resume listener turns it into
            // a result delivery.
            requestState = 4;
            activity.finish();
        }
    }

    private boolean isFirstRun() {
        // Read with default true, so the first call ever returns true and stores false; every
        // later call, across app launches, returns false.
        if (PermissionUtils.getSavedBoolean("fisrtRun", true)) {
            PermissionUtils.saveBooleanConfig("fisrtRun", false);
            return true;
        } else {
            return false;
        }
    }

    private boolean canSkipPermission(Activity activity, String permission) {
        // True for any permission on the manufacturer named by the PermissionUtils constant;
        // otherwise the value ActivityCompat.a returns for this activity and permission.
        return PermissionUtils.XIAOMI_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER) || ActivityCompat.a(activity, permission);
    }

    @TargetApi(23)
    private void showPermissionDialog(final Activity activity, String[] permissions) {
        LogHelper.d(TAG, "showDialog 权限管理应用");
        permissionDialog = new Dialog(activity);
        permissionDialog.requestWindowFeature(1);
        // The view comes from PermissionDialogFactory; clicks reach one DialogClickListener, which
        // tells them apart by view id.
        View contentView = PermissionDialogFactory
                .createPermissionView(activity, new DialogClickListener(), permissions);
        permissionDialog.setContentView(contentView);
        Window dialogWindow = permissionDialog.getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        permissionDialog.show();
        // Outside touches cannot close it, leaving the dialog's own views and the back key as the
        // ways out.
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and finishes the proxy without changing
                // requestCancelled or the saved preference.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    finishProxyActivity(activity);
                    return true;
                }
                return false;
            }
        });
        PermissionTracker.reportDialogShown();
        PermissionTracker.reportStep(PermissionTracker.STEP_DIALOG_SHOWN);
    }

    private void dismissDialog() {
        if (this.permissionDialog != null) {
            this.permissionDialog.dismiss();
            // Nulled so a second call does nothing.
            this.permissionDialog = null;
        }

    }

    private void checkForegroundState(final Activity activity) {
        // Settings are opened first; the foreground listener is set only when that call reports
        // success, and the outcome is reported either way.
        boolean openSettingSuccess = PermissionUtils.openPermissionSettings(activity);
        if (openSettingSuccess) {
            ForegroundMonitor.getInstance().setStateChangeListener(new IStateChanage() {
                @Override
                public void update(int state) {
                    LogHelper.d(TAG, "ForeBackgroundState" + String.valueOf(state));
                    // Only state 0 is reported; other states are just logged.
                    if (state == 0) {
                        PermissionTracker.reportForeground();
                    }
                }
            });
        }

        PermissionTracker.reportSettingsOpened(openSettingSuccess);
    }

    private class DialogClickListener implements View.OnClickListener {
        /**
         * 0 until the checkbox is touched, then 1 when checked and 2 when unchecked; only 1 makes
         * a button press persist disableDialog.
         */
        private int checkboxState;

        private DialogClickListener() {
            this.checkboxState = 0;
        }

        @Override
        public void onClick(View view) {
            // Clicks from views whose context is not an Activity are ignored.
            if (!(view.getContext() instanceof Activity)) {
                return;
            }

            final Activity context = (Activity) view.getContext();
            switch (view.getId()) {
                // Id 1 cancels the request, persists the opt-out if ticked, and closes dialog and
                // proxy without opening settings or invoking the result callback.
                case 1:
                    requestCancelled = true;
                    if (this.checkboxState == 1) {
                        PermissionUtils.saveBooleanConfig("disableDialog", true);
                    }

                    dismissDialog();
                    PermissionTracker.reportDialogCancelled();
                    finishProxyActivity(context);
                    break;
                // Id 2 does the same but sets requestState to 4 and opens settings, so the resume
                // listener can deliver results once the user comes back.
                case 2:
                    requestCancelled = true;
                    if (this.checkboxState == 1) {
                        PermissionUtils.saveBooleanConfig("disableDialog", true);
                    }

                    requestState = 4;
                    dismissDialog();
                    checkForegroundState(context);
                    finishProxyActivity(context);
                    break;
                case 3:
                    // Id 3 must be a CheckBox; its checked state is recorded for the next button
                    // press.
                    if (!(view instanceof CheckBox)) {
                        return;
                    }

                    boolean checked = ((CheckBox) view).isChecked();
                    if (checked) {
                        this.checkboxState = 1;
                        PermissionTracker.reportDontAskAgain();
                    } else {
                        this.checkboxState = 2;
                    }
            }

        }

    }

    private boolean isPermissionGranted(String permission) {
        boolean result;
        Context context = AppContextHelper.appContext();
        if ("android.permission.SEND_SMS".equalsIgnoreCase(permission) && "xiaomi".equalsIgnoreCase(MANUFACTURER)) {
            // Xiaomi devices report SMS permission through app ops
            return AppOpsPermissionChecker.isOpAllowed(context, AppOpsPermissionChecker.toOpName(permission));
        }

        // With runtime permissions, ActivityCompat.b must return 0 to count as granted. Otherwise
        // a device below API 23 always counts as granted, while a device on 23 or later with an
        // older target asks the package's PermissionChecker, again treating 0 as granted.
        if (PermissionUtils.isRuntimePermissionRequired()) {
            result = ActivityCompat.b(context, permission) == 0;
        } else {
            result = true;
            if (Build.VERSION.SDK_INT >= 23) {
                result = PermissionChecker.checkSelfPermission(context, permission) == 0;
            }
        }
        return result;
    }
}
