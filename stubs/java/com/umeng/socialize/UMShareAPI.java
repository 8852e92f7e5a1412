// Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), a plain share service: a
// platform counts as installed when the device holds its app. A share started by ShareAction
// waits for the target app's answer, which comes back as an activity result (OK: shared,
// CANCELED: cancelled, else failed) or, for WeChat, through WXCallbackActivity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** The request code a share is started with. */
    public static final int REQUEST_SHARE = 10103;
    /** The answer codes WeChat sends back (its own: 0 sent, -2 cancelled by the user). */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private static UMShareAPI sInstance;

    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform == null || platform.getPackageName() == null) {
            return false;
        }
        try {
            return activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void startShare(Activity activity, SHARE_MEDIA platform, UMShareListener listener, Intent intent) {
        mPlatform = platform;
        mListener = listener;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        onResponse(resultCode == Activity.RESULT_OK ? ERR_OK
                : resultCode == Activity.RESULT_CANCELED ? ERR_USER_CANCEL : resultCode, null);
    }

    /** Hands the target app's answer to the waiting share's listener, once. */
    public void onResponse(int errCode, String errStr) {
        UMShareListener listener = mListener;
        mListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == ERR_OK) {
            listener.onResult(mPlatform);
        } else if (errCode == ERR_USER_CANCEL) {
            listener.onCancel(mPlatform);
        } else {
            listener.onError(mPlatform, new RuntimeException("share failed: " + errCode + " " + errStr));
        }
    }
}
