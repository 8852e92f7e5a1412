/*
 * Drives local reminders end to end under Robolectric. Each test starts the host app and sends
 * CAST_LUA_INIT_FINISH. It schedules a reminder through PushGame.cast, then fires the alarm that
 * the shadow AlarmManager recorded by sending its PendingIntent. Last, it reads the shadow
 * NotificationManager and the PUSH events that Lua received. A fired reminder is posted as a
 * notification when the activity is paused or notify_in_foreground is set. Starting the app with a
 * posted notification's content intent yields an OPEN event.
 */
package com.torbenix.unisdk.push;

import static com.torbenix.unisdk.push.PushGame.cast;
import static com.torbenix.unisdk.push.PushGame.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * TEXT is a JSON fragment without braces, so it can be spliced into the add() request and also
     * into the expected event bodies, which wrap it in braces.
     */
    private static final String TEXT = "\"title\":\"Energy\",\"content\":\"Full again\"";
    private static final String EXT = TEXT + ",\"ext\":{\"k\":\"v\"}";

    private static String add(String text, int id, String config) {
        // Example: add(TEXT, 5, "") gives
        // {TEXT,"calendar":{"mode":"delay","minute":30},"config":{"notify_id":5}}. config is
        // appended inside the config braces, so a non-empty one must start with a comma, as
        // ",\"notify_in_foreground\":true" does.
        return "{" + text + ",\"calendar\":{\"mode\":\"delay\",\"minute\":30},\"config\":{\"notify_id\":" + id + config + "}}";
    }

    @Test
    public void aReminderIsPostedInTheBackgroundSentInAppInFrontAndOpensTheGame() throws Exception {
        AppHost app = AppHost.startAgreed();
        Context context = app.activity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        cast("CAST_LUA_INIT_FINISH", "{}");

        // the game goes to the background; the alarm fires 30 minutes later
        app.controller.pause();
        // now is read just before the cast, so the 2000 ms tolerance below covers the time spent
        // scheduling.
        long now = System.currentTimeMillis();
        cast("CAST_ADD_LOCAL_NOTIFICATION", add(TEXT, 5, ""));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 30 * 60000 = 1,800,000 ms, the 30 minutes asked for by the delay calendar.
        assertEquals(now + 30 * 60000, alarm.triggerAtTime, 2000);
        alarm.operation.send();
        // Sending the operation only queues work on the looper; idling runs it, so the
        // notification and the event exist before they are read.
        AppHost.idle(0);
        // The notify_id given in config is the id the notification is posted under.
        Notification posted = notices.getNotification(5);
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("EVT_ON_LOCAL_NOTIFICATION {" + TEXT + "}", lastEvent());

        // the user taps it: the game starts with it (it has no "ext")
        AppHost.start(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals("EVT_ON_LOCAL_NOTIFICATION_OPEN {" + TEXT + "}", lastEvent());
        cast("CAST_REMOVE_LOCAL_NOTIFICATION", "{\"notify_id\":5}");
        // Removing id 5 clears the only posted notification, so the manager holds none.
        assertEquals(0, notices.size());

        // while the game is in front only the event is sent, unless notify_in_foreground is on
        cast("CAST_ADD_LOCAL_NOTIFICATION", add(EXT, 6, ""));
        alarms.getNextScheduledAlarm().operation.send();
        AppHost.idle(0);
        // The activity was resumed by the start above, so id 6 posts nothing and only the
        // RECEIVE_INAPP event goes out, with the ext field kept in its body.
        assertNull(notices.getNotification(6));
        assertEquals("EVT_ON_LOCAL_NOTIFICATION_RECEIVE_INAPP {" + EXT + "}", lastEvent());
        cast("CAST_ADD_LOCAL_NOTIFICATION", add(EXT, 7, ",\"notify_in_foreground\":true"));
        alarms.getNextScheduledAlarm().operation.send();
        AppHost.idle(0);
        assertEquals("Energy", notices.getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("EVT_ON_LOCAL_NOTIFICATION {" + EXT + "}", lastEvent());
    }

    @Test
    public void tappingTheOlderOfTwoRemindersOpensTheGameWithIt() throws Exception {
        AppHost app = AppHost.startAgreed();
        Context context = app.activity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notices = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        cast("CAST_LUA_INIT_FINISH", "{}");
        app.controller.pause();
        String other = "\"title\":\"Chest\",\"content\":\"Ready\"";
        cast("CAST_ADD_LOCAL_NOTIFICATION", add(TEXT, 5, ""));
        alarms.getNextScheduledAlarm().operation.send();
        cast("CAST_ADD_LOCAL_NOTIFICATION", add(other, 6, ""));
        alarms.getNextScheduledAlarm().operation.send();
        AppHost.idle(0);

        // Notification 5 was posted before 6; its content intent must still carry its own payload,
        // so the OPEN event has TEXT and not the Chest text.
        AppHost.start(shadowOf(notices.getNotification(5).contentIntent).getSavedIntent());
        assertEquals("EVT_ON_LOCAL_NOTIFICATION_OPEN {" + TEXT + "}", lastEvent());
    }
}
