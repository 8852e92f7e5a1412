/*
 * Receives the alarm broadcast from LocalNotificationManager and delivers the local notification.
 * It reads the payload and notify id from the intent extras and stops if the id is 0. When
 * VendorSDK.isForeground is true and foreground display was not requested, it only sends an in-app
 * event. Otherwise it sends EVT_ON_LOCAL_NOTIFICATION and posts a system notification. A tap on
 * that notification opens the app's launch activity with the same payload.
 */
package com.torbenix.unisdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torbenix.fenvevio.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String tag = "push LocalReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(tag, "onReceive notification, intent: " + intent.toString());

        String title = intent.getStringExtra(LocalNotificationManager.INTENT_KEY_TITLE);
        String content = intent.getStringExtra(LocalNotificationManager.INTENT_KEY_CONTENT);
        String pushExt = intent.getStringExtra(LocalNotificationManager.INTENT_KEY_EXT);

        // 0 is the default when the extra is absent. LocalNotificationManager always sets a
        // non-zero id, so 0 marks an intent that did not come from it.
        int notifyId = intent.getIntExtra(LocalNotificationManager.CONFIG_KEY_NOTIFYID, 0);
        if (notifyId == 0) {
            Log.e(tag, "error, notifyId is 0");
            return;
        }

        LogUtil.i(tag, "notifyId: " + notifyId);

        boolean notifyInForeground = intent.getBooleanExtra(LocalNotificationManager.CONFIG_KEY_NOTIFY_IN_FOREGROUND, false);

        PackageManager pm = context.getPackageManager();
        // The launch intent carries the payload and the "fenvevio_notify" flag to the activity
        // opened by a tap.
        Intent intentInfo = pm.getLaunchIntentForPackage(context.getPackageName());
        intentInfo.putExtra(LocalNotificationManager.INTENT_KEY_TITLE, title);
        intentInfo.putExtra(LocalNotificationManager.INTENT_KEY_CONTENT, content);
        intentInfo.putExtra(LocalNotificationManager.INTENT_KEY_EXT, pushExt);
        intentInfo.putExtra("fenvevio_notify", true);

        // This branch decides whether a system notification is shown. With the app in the
        // foreground and no "notify_in_foreground" flag, only
        // EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP is sent and the method returns. In every other
        // case EVT_ON_LOCAL_NOTIFICATION is sent first, then the notification is built.
        if (VendorSDK.isForeground) {
            if (!notifyInForeground) {
                this.onLocalNotificatonInApp(title, content, pushExt);
                return;
            } else {
                this.onLocalNotification(title, content, pushExt);
            }
        } else {
            this.onLocalNotification(title, content, pushExt);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        try {
            // The game's own small icon is looked up first, with the SDK's icon as fallback.
            // getIdentifier returns 0 when a name is not found, and if both are 0 no small icon is
            // set.
            int gameSmallIconId = context.getResources().getIdentifier("game_notification_smallicon", "drawable", context.getPackageName());
            LogUtil.i(tag, "gameSmallIconId: " + gameSmallIconId);

            if(gameSmallIconId==0) gameSmallIconId = context.getResources().getIdentifier("fenvevio_notification_smallicon", "drawable", context.getPackageName());
            if(gameSmallIconId!=0) builder.setSmallIcon(gameSmallIconId);

            // 设置应用图标
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            // The app icon becomes the large icon only when it is a BitmapDrawable. Any other
            // drawable type, or a lookup failure, throws into the catch. The notification is then
            // posted without a large icon.
            int iconId = info.applicationInfo.icon;
            Drawable drawable = context.getResources().getDrawable(iconId);
            if (drawable != null) {
                Bitmap largeIconBitmap = ((BitmapDrawable) drawable).getBitmap();
                builder.setLargeIcon(largeIconBitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The notify id as request code gives each local notification its own PendingIntent, so a
        // tap delivers the extras of the notification that was tapped.
        PendingIntent pIntent = PendingIntent.getActivity(context, notifyId, intentInfo, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the notify id replaces an earlier notification with the same id. It also
        // lets removeLocalNotification cancel it by that id.
        if(notifyManager!=null) notifyManager.notify(notifyId, builder.build());
    }

    /**
     * Builds the event from the intent payload. "ext" is parsed back from the JSON text written by
     * LocalNotificationManager and is left out when absent.
     */
    private void onLocalNotificatonInApp(String title, String content, String pushExt) {
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put(LocalNotificationManager.INTENT_KEY_TITLE, title);
            responseJson.put(LocalNotificationManager.INTENT_KEY_CONTENT, content);
            if (pushExt != null) {
                responseJson.put(LocalNotificationManager.INTENT_KEY_EXT, new JSONObject(pushExt));
            }
            VendorSDK.onEvent("EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onLocalNotification(String title, String content, String pushExt) {
        try {
            JSONObject responseJson = new JSONObject();
            responseJson.put(LocalNotificationManager.INTENT_KEY_TITLE, title);
            responseJson.put(LocalNotificationManager.INTENT_KEY_CONTENT, content);
            if (pushExt != null) {
                responseJson.put(LocalNotificationManager.INTENT_KEY_EXT, new JSONObject(pushExt));
            }
            VendorSDK.onEvent("EVT_ON_LOCAL_NOTIFICATION", responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
