// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// a notification style that a push can name by its id (see CustomNotificationBuilder).
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {
    /**
     * False: a push of this style shows no notification while the app is in the foreground.
     */
    private boolean buildWhenAppInForeground = true;

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
