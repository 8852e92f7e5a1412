// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// registers the Xiaomi (Mi) vendor push channel. That channel is a service of Xiaomi devices, so here
// the call is only recorded.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    private static final String TAG = "MiPushRegister";
    private static String sAppId;
    private static String sAppKey;

    public static void register(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        Log.i(TAG, "register, appId: " + appId);
    }
}
