/*
 * Handles a single-permission request from the script side, with no dialogs of its own. It checks
 * the permission through GrantManager and replies {"succ":true} if it is already held; otherwise
 * it asks the system and replies with the outcome. A never-ask state leads to a request only when
 * the app's manifest declares the permission; if it does not, the reply is {"succ":false} without
 * prompting. Every callback branch ends in either one reply through LuaCall or one request.
 */
package com.torbenix.fenvevio.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限工具类，提供Android 6.0的权限申请适配
 */

public class GrantDelegateV2 {

    private static final String TAG = "GrantDelegateV2";

    public static void checkPermission(int cbid, JSONObject object)
    {
        LogUtil.i("checkPermission: " + object.toString());

        // A missing "permission" key yields null, and the call returns without replying to cbid.
        String permission = object.optString("permission", null);
        if (permission == null) {
            return;
        }

        GrantDelegateV2 delegate = new GrantDelegateV2();
        delegate.checkPermission(cbid, permission);
    }

    /**
     * Wraps the single permission in an array for GrantManager; with one entry, exactly one of the
     * three callbacks runs.
     */
    public void checkPermission(final int cbid, final String permission) {
        final Activity activity = FenveVio.getInstance().getCtx();
        List<String> permissions = new ArrayList<>();
        permissions.add(permission);
        final String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        GrantManager.checkPermissions(activity, permissionArray, new GrantCallback() {
            @Override
            public void onGranted(String s) {
                LogUtil.i("onGranted: " + s);
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", true);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny(String s) {
                LogUtil.i("onDeny: " + s);
                // Denied with rationale: the system will show its prompt again, so the request
                // goes straight through.
                requestPermission(cbid, activity, permissionArray);
            }

            @Override
            public void onDenyNeverAsk(String s) {
                LogUtil.i("onDenyNeverAsk: " + s);
                // The rationale flag is also false for a permission never asked before, so a
                // declared permission still gets a system request. An undeclared permission cannot
                // be granted at runtime and is refused here.
                if (hasDefinedPermission(activity, s)) {
                    requestPermission(cbid, activity, permissionArray);
                }
                else {
                    LogUtil.e(TAG, "has not defined permission in manifest");
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("succ", false);
                        LuaCall.onAsyncCallResponse(cbid, ret, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns true only if the permission string is among the package's requested permissions. A
     * null list counts as empty, and a failed package lookup gives false.
     */
    private boolean hasDefinedPermission(Context context, String permission)
    {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo ai = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            int permissionLen = ai.requestedPermissions != null ? ai.requestedPermissions.length : 0;
            for(int i = 0; i < permissionLen; i++)
            {
                String p = ai.requestedPermissions[i];
                if(p.equals(permission))
                {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A grant maps to succ true and either kind of denial to succ false; these callbacks fire
     * after GrantActivity returns the system's answer.
     */
    private void requestPermission(final int cbid, Activity activity, String[] permissions) {
        LogUtil.i("requestPermission");
        GrantManager.requestPermissions(activity, permissions, new GrantCallback() {
            @Override
            public void onGranted(String s) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", true);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDeny(String s) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", false);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenyNeverAsk(String s) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("succ", false);
                    LuaCall.onAsyncCallResponse(cbid, ret, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
