// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// registers the OPPO vendor push channel. That channel is a service of OPPO devices, so here
// the call is only recorded.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    private static final String TAG = "OppoRegister";
    private static String sAppId;
    private static String sAppKey;

    public static void register(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        Log.i(TAG, "register, appId: " + appId);
    }
}
