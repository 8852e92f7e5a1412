// Stand-in for the Xiaomi game-center SDK entry point (a sign-in service, plain): Init keeps the
// app info it is given and finishes at once, with no splash, no messages and status 0.
package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static MiAppInfo sAppInfo;

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sAppInfo = appInfo;
        if (listener != null) {
            listener.onMiSplashEnd();
            listener.finishInitProcess(new ArrayList<String>(), 0);
        }
    }
}
