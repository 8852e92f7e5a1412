// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// registers the vivo vendor push channel (its keys are the manifest's com.vivo.push.* meta-data).
// That channel is a service of vivo devices, so here the call is only recorded.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    private static final String TAG = "VivoRegister";
    private static boolean sRegistered = false;

    public static void register(Context context) {
        sRegistered = true;
        Log.i(TAG, "register, package: " + context.getPackageName());
    }
}
