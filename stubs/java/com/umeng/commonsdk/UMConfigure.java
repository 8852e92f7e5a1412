// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk): keeps the app key and
// channel it is given; there is no Umeng server here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static String sAppKey;
    static String sChannel;
    static boolean sLogEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }
}
