/*
 * Central point for permission checks and requests. Checks run synchronously and report each
 * permission to a GrantCallback as granted, denied, or denied-never-ask; below API 23 everything
 * is reported granted. Requests are asynchronous: the callback is stored in a static SparseArray
 * under a new request code, and GrantActivity is started with the permissions and that code. Its
 * result call later looks up the callback, reports each permission and removes the entry.
 */
package com.torbenix.fenvevio.grant;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

public class GrantManager {
    public static final String REQUEST_PREMISSIONS = "requestPermission";
    public static final String REQUEST_CODE = "requestCode";

    /**
     * Last request code handed out; it starts at -1 so the first code is 0.
     */
    private static int mRequestCode = -1;
    private static SparseArray<GrantCallback> mCallbacks = new SparseArray<GrantCallback>();

    public static void checkPermissions(Activity context, String[] permissions, GrantCallback callback)
    {
        // Any null argument returns without calling the callback.
        if (context == null || permissions == null || callback == null)
        {
            return;
        }

        // 判断手机版本号，如果小于Android 6.0 就不需要进行6.0的检测
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            checkPermissionsBefore23(context, permissions, callback);
        }
        else
        {
            checkPermissions23(context, permissions, callback);
        }
    }

    private static void checkPermissionsBefore23(Activity context, String[] permissions, GrantCallback callback)
    {
        for (String permission : permissions)
        {
            callback.onGranted(permission);
        }
    }

    @TargetApi(23)
    private static void checkPermissions23(Activity context, String[] permissions, GrantCallback callback)
    {
        // An empty list still produces one onGranted call with an empty name, so callers waiting
        // for a pending count to reach zero still get their signal.
        if (permissions.length == 0)
        {
            callback.onGranted("");
            return;
        }
        for (String permission : permissions)
        {
            // 检测出错时按已拥有处理
            int check = PackageManager.PERMISSION_GRANTED;
            try {
                check = ActivityCompat.checkSelfPermission(context, permission);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            // 如果应用程序不拥有指定的权限，该方法返回PackageManager.PERMISSION_DENIED，这意味着应用程序应该请求权限。
            if (check == PackageManager.PERMISSION_GRANTED)
            {
                // 拥有
                callback.onGranted(permission);
            }
            else
            {
                // 不拥有
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
                {
                    // 第一次申请或者点击了“不再提醒”按钮，则该方法会返回false.
                    callback.onDenyNeverAsk(permission);
                }
                else
                {
                    // 拒绝了
                    callback.onDeny(permission);
                }
            }
        }
    }

    /**
     * Returns right after starting GrantActivity; the stored callback is called later from
     * onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity context, String[] permissions, GrantCallback callback)
    {
        // 一次申请多个权限
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(permissions));
        int requestCode = generateRequestCode();
        mCallbacks.put(requestCode, callback);
        Intent intent = new Intent();
        intent.setClass(context, GrantActivity.class);
        intent.putStringArrayListExtra(GrantManager.REQUEST_PREMISSIONS, list);
        intent.putExtra(GrantManager.REQUEST_CODE, requestCode);
        context.startActivity(intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        GrantCallback callback = mCallbacks.get(requestCode);
        if (callback != null)
        {
            for (int i=0; i<permissions.length; i++) {
                String permission = permissions[i];
                // Empty results, which the system sends when a request is interrupted, make every
                // permission count as denied with rationale.
                if (grantResults == null || grantResults.length == 0)
                {
                    callback.onDeny(permission);
                    continue;
                }
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    callback.onGranted(permission);
                }
                else
                {
                    // 第一次申请或者点击了“不再提醒”按钮，则该方法会返回false.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                    {
                        callback.onDenyNeverAsk(permission);
                    }
                    else
                    {
                        callback.onDeny(permission);
                    }
                }
            }
            // Removing the entry after dispatch means each request code is answered once; a code
            // with no stored callback is ignored.
            mCallbacks.remove(requestCode);
        }
    }

    /**
     * Cycles through 0 to 300: at 300 the increment gives 301, which resets to 0. Putting a
     * callback under a code already present in mCallbacks replaces the stored one.
     */
    private static int generateRequestCode()
    {
        mRequestCode ++;
        if (mRequestCode > 300)
        {
            mRequestCode = 0;
        }
        return mRequestCode;
    }
}
