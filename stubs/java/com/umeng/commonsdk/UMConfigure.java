// Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk): takes the app key and
// channel it is given and does nothing with them; there is no Umeng server here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
