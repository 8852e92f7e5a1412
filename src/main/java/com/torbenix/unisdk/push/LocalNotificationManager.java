/*
 * Schedules and cancels local notifications from JSON requests. addLocalNotification reads title,
 * content, optional ext and config, and a calendar block. Only mode "delay" is handled: it
 * computes a time from now and sets an exact wake-up alarm. The alarm's broadcast goes to
 * LocalNotificationReceiver, carrying the payload and a notify id under the shared key constants.
 * When no id is given, one is drawn from a counter kept in SharedPreferences. The same id later
 * serves as the PendingIntent request code and as the notification id, so removeLocalNotification
 * can cancel the posted notification by it.
 */
package com.torbenix.unisdk.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;

import java.util.Calendar;

import org.json.JSONObject;

public class LocalNotificationManager {

    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_CONTENT = "content";
    public static final String INTENT_KEY_EXT = "ext";
    public static final String INTENT_KEY_CALENDAR = "calendar";
    public static final String INTENT_KEY_CONFIG = "config";

    public static final String CONFIG_KEY_NOTIFYID = "notify_id";
    public static final String CONFIG_KEY_NOTIFY_IN_FOREGROUND = "notify_in_foreground";
    public static final String CONFIG_KEY_UPDATEABLE = "updateable";

    public static final String CALENDAR_KEY_MODE = "mode"; // delay
    public static final String CALENDAR_KEY_DAY = "day";
    public static final String CALENDAR_KEY_HOUR = "hour";
    public static final String CALENDAR_KEY_MINUTE = "minute";
    public static final String CALENDAR_KEY_SECOND = "second";

    private static final String MODE_DELAY = "delay";
    private static final String tag = "local push";

    /**
     * The preferences file holds one value: the next auto-assigned notify id, stored under the
     * same key name as the config field.
     */
    private static String SP_FILE = "fenvevio_local_push";
    private static String SP_KEY_NOTIFY_ID = CONFIG_KEY_NOTIFYID;

    /**
     * Auto ids cycle through MIN to MAX inclusive, 10001 values. The counter starts at MIN when
     * nothing is stored yet.
     */
    private static final int MIN_NOTIFY_ID = 2147323647;
    private static final int MAX_NOTIFY_ID = 2147333647;

    private static int getNotifyId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return pref.getInt(SP_KEY_NOTIFY_ID, MIN_NOTIFY_ID);
    }

    private static void setNotifyId(Context context, int notifyId) {
        SharedPreferences pref = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(SP_KEY_NOTIFY_ID, notifyId).apply();
    }

    /**
     * The request must hold an integer "notify_id". If it is missing or the JSON is invalid, the
     * exception is caught and nothing is cancelled.
     */
    public static void removeLocalNotification(Context context, String json) {
        LogUtil.i(tag, "removeLocalNotification json: " + json);

        try {
            JSONObject jData = new JSONObject(json);

            int notifyId = jData.getInt(CONFIG_KEY_NOTIFYID);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager!=null) manager.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addLocalNotification(Context context, String json) {
        LogUtil.i(tag, "addLocalNotification json: " + json);

        try {
            JSONObject jData = new JSONObject(json);

            String title = jData.optString(INTENT_KEY_TITLE);
            String content = jData.optString(INTENT_KEY_CONTENT);
            // "calendar" is required, and its absence throws into the outer catch so nothing is
            // scheduled. "config" and "ext" are optional. "ext" must be an object, and it is
            // passed to the receiver as JSON text.
            JSONObject jCalendar = jData.getJSONObject(INTENT_KEY_CALENDAR);
            JSONObject jConfig = jData.optJSONObject(INTENT_KEY_CONFIG);

            String pushExt = null;
            if (jData.has(INTENT_KEY_EXT)) {
                JSONObject jExt = jData.getJSONObject(INTENT_KEY_EXT);
                pushExt = jExt.toString();
            }

            // Any mode other than "delay", including a different case, schedules nothing and
            // reports no error.
            if (TextUtils.equals(jCalendar.getString(CALENDAR_KEY_MODE), MODE_DELAY)) {
                int day = jCalendar.optInt(CALENDAR_KEY_DAY); // 天
                int hour = jCalendar.optInt(CALENDAR_KEY_HOUR);
                int minute = jCalendar.optInt(CALENDAR_KEY_MINUTE);
                int second = jCalendar.optInt(CALENDAR_KEY_SECOND);

                // Offsets are added to the current time, and missing fields count as 0. For
                // example day 1, hour 2, minute 30 fires 26.5 hours from now. Calendar normalises
                // values past their range, so 90 minutes works as 1h30.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, day);
                calendar.add(Calendar.HOUR, hour);
                calendar.add(Calendar.MINUTE, minute);
                calendar.add(Calendar.SECOND, second);

                LogUtil.i(tag, "day: " + day + " ,hour: " + calendar.get(Calendar.HOUR) + " ,minute: " + calendar.get(Calendar.MINUTE));

                Intent intent = new Intent(context, LocalNotificationReceiver.class);

                intent.putExtra(INTENT_KEY_TITLE, title);
                intent.putExtra(INTENT_KEY_CONTENT, content);
                if (pushExt != null) {
                    intent.putExtra(INTENT_KEY_EXT, pushExt);
                }

                // Without a config, or when "updateable" is absent, the alarm is created as
                // updateable.
                boolean isUpdateable = true;

                int notifyId = 0;
                if (jConfig != null) {
                    notifyId = jConfig.optInt(CONFIG_KEY_NOTIFYID);

                    boolean notifyInForeground = jConfig.optBoolean(CONFIG_KEY_NOTIFY_IN_FOREGROUND);
                    if (notifyInForeground) {
                        intent.putExtra(CONFIG_KEY_NOTIFY_IN_FOREGROUND, notifyInForeground);
                    }

                    if (jConfig.has(CONFIG_KEY_UPDATEABLE)) {
                        isUpdateable = jConfig.optBoolean(CONFIG_KEY_UPDATEABLE);
                    }
                }

                // A notify id of 0, whether absent or set to 0, means auto-assign. The stored
                // counter is used, and the next value is saved. After MAX is used, the counter
                // wraps to MIN. For example a stored 2147333647 is handed out, and 2147323647 is
                // written back.
                if (notifyId == 0) {
                    notifyId = getNotifyId(context);
                    int nextNotifyId = notifyId + 1;

                    if (nextNotifyId > MAX_NOTIFY_ID) {
                        setNotifyId(context, MIN_NOTIFY_ID);
                    } else {
                        setNotifyId(context, nextNotifyId);
                    }
                }
                intent.putExtra(CONFIG_KEY_NOTIFYID, notifyId);

                LogUtil.i("tag", "updateable: " + isUpdateable);
                PendingIntent pendingIntent;
                // The notify id is the request code, so the same id addresses the same
                // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                // one, so rescheduling an id carries the new payload. Without it, a matching
                // existing PendingIntent keeps its old extras. FLAG_ONE_SHOT lets the intent be
                // sent only once.
                if (isUpdateable) {
                    pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
                }

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // From KitKat on, set() may be delivered late, so setExact is used to fire at the
                // computed time. Older versions treat set() as exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
