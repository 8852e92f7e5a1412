// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push), which cannot be had:
// the service the app extends to receive pushes. Here CloudPushService.deliver creates it and
// calls onMessage or onNotification, as the push server's delivery would.
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class AliyunMessageIntentService extends Service {

    /**
     * A notification arrived. extraMap holds the push's extra key/value pairs.
     */
    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    /**
     * A data message arrived; nothing is shown to the user.
     */
    public abstract void onMessage(Context context, CPushMessage cPushMessage);

    /**
     * A notification was tapped. extraMap is the extras as JSON object text.
     */
    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    /**
     * A notification without an open action was tapped. extraMap is the extras as JSON object text.
     */
    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    /**
     * A notification arrived while the app was in the foreground and its style shows none.
     */
    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    /**
     * The user removed a notification.
     */
    protected abstract void onNotificationRemoved(Context context, String messageId);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
