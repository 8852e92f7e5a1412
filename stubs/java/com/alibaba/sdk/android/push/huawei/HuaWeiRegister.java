// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// registers the Huawei vendor push channel. That channel is a service of Huawei devices, so here
// the call is only recorded.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    private static final String TAG = "HuaWeiRegister";
    private static boolean sRegistered = false;

    public static void register(Application application) {
        sRegistered = true;
        Log.i(TAG, "register, package: " + application.getPackageName());
    }
}
