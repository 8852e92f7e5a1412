// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// keeps the custom notification styles by id.
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder sInstance = new CustomNotificationBuilder();

    private final Map<Integer, BasicCustomPushNotification> notifications = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return sInstance;
    }

    /**
     * A later style under the same id replaces the earlier one.
     */
    public synchronized void setCustomNotification(int id, BasicCustomPushNotification notification) {
        notifications.put(id, notification);
    }
}
