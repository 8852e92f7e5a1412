/*
 * Runs a multi-step permission flow for a script caller. The static entry parses the permissions
 * and dialog texts from JSON. An instance then checks the current state through GrantManager and,
 * after an optional explanation dialog, requests the missing permissions. If a request comes back
 * as never-ask, it sends the user to the app settings screen. mCheckingPermissions holds what is
 * pending in the current round: each callback moves one entry out, denials go to a deny list, and
 * an empty pending list triggers that round's result method. Coming back from settings needs the
 * host to call the static onResume.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限工具类，提供Android 6.0的权限申请适配
 */

public class GrantDelegate {
    /**
     * Texts for the two dialogs; the GoSet fields belong to the settings dialog. With isSimple
     * set, the request dialog is skipped and the system request starts directly.
     */
    public static class DialogSettings{
        public String title = "";
        public String msg = "";
        public String okBtn = "";
        public String cancelBtn = "";
        public String titleGoSet = "";
        public String msgGoSet = "";
        public String okBtnGoSet = "";
        public String cancelBtnGoSet = "";
        public boolean isSimple = false;
    }

    /**
     * A GrantCallback whose three methods do nothing.
     */
    public static class MyGrantCallback implements GrantCallback {

        @Override
        public void onGranted(String permission) {

        }

        @Override
        public void onDeny(String permission) {

        }

        @Override
        public void onDenyNeverAsk(String permission) {

        }
    }

    /**
     * Final outcome of one flow; at most one of these methods is called, once, on the main thread.
     */
    public interface Callback {
        void onGranted();

        void onDeny();
    }

    /**
     * Permissions still awaiting a GrantManager answer in the current round; each answer removes
     * one entry, and an empty list triggers the round's result method.
     */
    private ArrayList<String> mCheckingPermissions = new ArrayList<String>();
    /**
     * Denied permissions for which the rationale flag was true.
     */
    private ArrayList<String> mDenyPermissions = new ArrayList<String>();
    /**
     * Denied permissions for which the rationale flag was false; GrantManager also reports
     * never-asked permissions this way.
     */
    private ArrayList<String> mDenyNeverAskPermissions = new ArrayList<String>();

    private Callback mCallback = null;
    private Activity mActivity = null;
    private DialogSettings mDialogSettings = null;

    /**
     * Delegates that opened the settings screen and are waiting for the host to resume. The list
     * is static so the static onResume can reach it, and it is reset to null after each pass.
     */
    private static ArrayList<GrantDelegate> mWaitResumeDelegate;

    /**
     * Meant to be called when the host activity resumes. It posts to the main thread, re-checks
     * every waiting delegate through onSettingBack, then drops the list. With no waiting delegates
     * it does nothing.
     */
    public static void onResume() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (mWaitResumeDelegate != null) {
                    for (GrantDelegate item : mWaitResumeDelegate) {
                        item.onSettingBack();
                    }
                    mWaitResumeDelegate.clear();
                    mWaitResumeDelegate = null;
                }
            }
        });
    }

    private static boolean isVersion23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Empties only the two deny lists, so callers copy them into mCheckingPermissions first.
     */
    private void clearPermissions() {
        mDenyNeverAskPermissions.clear();
        mDenyPermissions.clear();
    }

    /**
     * Reads the JSON array under "permissions"; if the key is absent or parsing fails, it returns
     * without ever replying to cbid. A bad dialog text stops reading at that key and leaves the
     * later texts as empty strings. With isSimple true, the four request-dialog texts are not read
     * at all. The script receives {"ret":"1"} on grant and {"ret":"0"} on deny, both as strings.
     */
    public static void checkPermission(int cbid, JSONObject object)
    {
        String[] permisssions;
        try {
            if (!object.has("permissions")) {
                return;
            }
            JSONArray jsonArray = object.getJSONArray("permissions");
            permisssions = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); ++i) {
                permisssions[i] = jsonArray.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return ;
        }

        // The framework's current activity serves as the context for dialogs, checks and requests.
        Activity activity = FenveVio.getInstance().getCtx();

        DialogSettings dialogSettings = new DialogSettings();
        try {
            if (object.has("isSimple")) {
                dialogSettings.isSimple = object.getBoolean("isSimple");
            }
            if (!dialogSettings.isSimple) {
                if (object.has("title")) {
                    dialogSettings.title = object.getString("title");
                }
                if (object.has("msg")) {
                    dialogSettings.msg = object.getString("msg");
                }
                if (object.has("okBtn")) {
                    dialogSettings.okBtn = object.getString("okBtn");
                }
                if (object.has("cancelBtn")) {
                    dialogSettings.cancelBtn = object.getString("cancelBtn");
                }
            }
            if (object.has("titleGoSet")) {
                dialogSettings.titleGoSet = object.getString("titleGoSet");
            }
            if (object.has("msgGoSet")) {
                dialogSettings.msgGoSet = object.getString("msgGoSet");
            }
            if (object.has("okBtnGoSet")) {
                dialogSettings.okBtnGoSet = object.getString("okBtnGoSet");
            }
            if (object.has("cancelBtnGoSet")) {
                dialogSettings.cancelBtnGoSet = object.getString("cancelBtnGoSet");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new delegate per call keeps each flow's lists separate.
        GrantDelegate delegate = new GrantDelegate();
        delegate.checkPermission(activity, dialogSettings, permisssions, new Callback() {
            @Override
            public void onGranted() {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret","1");
                    LuaCall.onAsyncCallResponse(cbid,ret,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny() {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("ret","0");
                    LuaCall.onAsyncCallResponse(cbid, ret,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 检测权限 入口
     *
     * @param activity
     * @param dialogSettings
     * @param permissions
     * @param callback
     * @return void
     */
    public void checkPermission(Activity activity, DialogSettings dialogSettings, String[] permissions, Callback callback) {
        // Stores the activity, texts and callback for the later stages, adds the permissions to
        // the pending list and starts the first check. Example: with two permissions, the pending
        // list holds two entries and checkResult runs after the second answer.
        mActivity = activity;
        mCallback = callback;
        mDialogSettings = dialogSettings;
        mCheckingPermissions.addAll(Arrays.asList(permissions));
        checkPermission();
    }

    /**
     * 检测权限
     *
     * @return void
     */
    private void checkPermission() {
        // First round: it asks GrantManager for the current state without prompting, and
        // GrantManager answers synchronously inside this call. The array is a copy, so removing
        // entries from the list does not disturb GrantManager's loop.
        String[] permissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String permission) {

                mCheckingPermissions.remove(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDeny(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkResult();
                }
            }
        });
    }

    /**
     * 请求权限
     *
     * @return void
     */
    private void requestPermission() {
        // On API 23+ with ActivityCompat.requestPermissions present, it hands the pending
        // permissions to GrantManager, which answers later through GrantActivity. These callbacks
        // mirror the first round but lead to checkRequestResult. Otherwise the flow reports
        // granted.
        if (isVersion23() && checkRequestPermissionMethod()) {
            // 23以上用户授权
            String[] permissions = listToArray(mCheckingPermissions);
            GrantManager.requestPermissions(mActivity, permissions, new GrantCallback() {
                @Override
                public void onGranted(String permission) {

                    mCheckingPermissions.remove(permission);
                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDeny(String permission) {

                    mCheckingPermissions.remove(permission);
                    mDenyPermissions.add(permission);
                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }

                @Override
                public void onDenyNeverAsk(String permission) {

                    mCheckingPermissions.remove(permission);
                    mDenyNeverAskPermissions.add(permission);
                    if (mCheckingPermissions.size() == 0) {
                        checkRequestResult();
                    }
                }
            });
        } else {
            // 23以下直接表示授权
            onUIThreadGranted();
        }
    }

    /**
     * 检测结果
     *
     * @return void
     */
    private void checkResult() {
        // After the first check, any denial of either kind leads to the request dialog rather than
        // the settings dialog, because no request has been made yet in this flow. That includes
        // never-asked permissions, which arrive as never-ask. The denied entries go back to
        // pending, so the request covers exactly them.
        if (mDenyNeverAskPermissions.size() > 0 || mDenyPermissions.size() > 0) {
            // 表示有产生了拒绝
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            // 表示全部授权成功
            onUIThreadGranted();
        }
    }

    /**
     * 请求结果
     *
     * @return void
     */
    private void checkRequestResult() {
        // After a real request, one never-ask result is enough to open the settings dialog, and
        // every still-denied permission goes back to pending for the later re-check. Example: with
        // A denied with rationale and B never-ask, both end up pending and the settings dialog
        // shows. Plain denials alone loop back to the request dialog.
        if (mDenyNeverAskPermissions.size() > 0) {
            // 表示有永远拒绝
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }
            clearPermissions();
            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            // 表示全部授权成功
            onUIThreadGranted();
        }
    }

    /**
     * 设置返回结果
     *
     * @return void
     */
    private void checkSettingBackResult() {
        // Makes the same decision as checkRequestResult, applied to the re-check after returning
        // from settings. A permission that is still off with the rationale flag false reopens the
        // settings dialog.
        if (mDenyNeverAskPermissions.size() > 0) {
            // 表示有永远拒绝
            mCheckingPermissions.addAll(mDenyNeverAskPermissions);
            if (mDenyPermissions.size() > 0) {
                mCheckingPermissions.addAll(mDenyPermissions);
            }
            clearPermissions();
            showGoSettingDialog();
        } else if (mDenyPermissions.size() > 0) {
            mCheckingPermissions.addAll(mDenyPermissions);
            clearPermissions();
            showRequestDialog();
        } else {
            // 表示全部授权成功
            onUIThreadGranted();
        }
    }

    /**
     * UI 显示请求权限对话框
     *
     * @return void
     */
    private void showRequestDialog() {
        // The dialog cannot be cancelled, so the user must pick a button: OK runs the system
        // request and Cancel ends the flow as denied. Texts missing from the JSON stay empty
        // strings.
        if (mDialogSettings.isSimple) {
            requestPermission();
        } else {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mDialogSettings.title)
                    .setMessage(mDialogSettings.msg)
                    .setPositiveButton(mDialogSettings.okBtn, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermission();
                        }
                    })
                    .setNegativeButton(mDialogSettings.cancelBtn, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            onUIThreadDeny();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * UI 显示前往设置的对话框
     *
     * @return void
     */
    private void showGoSettingDialog() {
        // This dialog cannot be cancelled either: OK opens the app's settings page and Cancel ends
        // the flow as denied.
        new AlertDialog.Builder(mActivity)
                .setTitle(mDialogSettings.titleGoSet)
                .setMessage(mDialogSettings.msgGoSet)
                .setPositiveButton(mDialogSettings.okBtnGoSet, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goSetting();
                    }
                })
                .setNegativeButton(mDialogSettings.cancelBtnGoSet, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onUIThreadDeny();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 跳转到设置界面
     *
     * @return void
     */
    private void goSetting() {
        // Opens the system app-details page for this package, then registers the delegate so
        // onResume can re-check later. Because registration comes after startActivity, a failed
        // launch ends the flow as denied and leaves nothing waiting.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));

            mActivity.startActivity(intent);
            if (mWaitResumeDelegate == null) {
                mWaitResumeDelegate = new ArrayList<GrantDelegate>();
            }
            mWaitResumeDelegate.add(this);
        } catch (Exception e) {
            e.printStackTrace();
            onUIThreadDeny();
        }
    }

    /**
     * 从设置界面返回后重新检测权限
     *
     * @return void
     */
    private void onSettingBack() {
        // Re-checks the pending permissions without prompting, with the same bookkeeping as the
        // first round, and passes the outcome to checkSettingBackResult.
        String[] permissions = listToArray(mCheckingPermissions);
        GrantManager.checkPermissions(mActivity, permissions, new GrantCallback() {

            @Override
            public void onGranted(String permission) {

                mCheckingPermissions.remove(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDeny(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyPermissions.add(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }

            @Override
            public void onDenyNeverAsk(String permission) {

                mCheckingPermissions.remove(permission);
                mDenyNeverAskPermissions.add(permission);
                if (mCheckingPermissions.size() == 0) {
                    checkSettingBackResult();
                }
            }
        });
    }

    /**
     * 返回成功
     *
     * @return void
     */
    private void onUIThreadGranted() {
        // Posts to the main thread and clears mCallback after use, so a later grant or deny for
        // the same flow is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onGranted();
                    mCallback = null;
                }
            }
        });
    }

    /**
     * 返回失败
     *
     * @return void
     */
    private void onUIThreadDeny() {
        // Denial counterpart of onUIThreadGranted, with the same once-only rule.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onDeny();
                    mCallback = null;
                }
            }
        });
    }

    /**
     * 检测是否使用support v4的requestPermission方法
     *
     * @return boolean
     */
    private boolean checkRequestPermissionMethod() {
        // Looks up ActivityCompat.requestPermissions(Activity, String[], int) by reflection.
        // getDeclaredMethod throws rather than returning null when the method is absent, so any
        // lookup failure lands in the catch and gives false.
        try
        {
            Class<?> cls = Class.forName("android.support.v4.app.ActivityCompat");
            if (cls != null)
            {
                Method method = cls.getDeclaredMethod("requestPermissions", new Class[]
                        {
                                Activity.class, String[].class, int.class
                        });
                if (method != null)
                {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * List转Array
     *
     * @param list
     * @return String[]
     */
    private String[] listToArray(List<String> list) {
        // Copies the list so that later removals from it do not change the array being processed.
        String[] arrays = new String[list.size()];
        return list.toArray(arrays);
    }
}
