// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// the factory that hands out the app's one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService sPushService;

    /**
     * Creates the push service on the first call; later calls keep it.
     */
    public static synchronized void init(Context context) {
        if (sPushService == null) {
            sPushService = new CloudPushService(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized CloudPushService getCloudPushService() {
        return sPushService;
    }
}
