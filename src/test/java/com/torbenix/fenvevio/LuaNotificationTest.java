/*
 * Follows a local notification from scheduling to posting to removal, with shadow alarm and
 * notification managers standing in for the system. An add with a delay schedules a wake-up alarm,
 * sending that alarm's pending intent posts the notification, and removal by id clears it. The
 * init call comes before any add.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class LuaNotificationTest {

    @Test
    public void localNotificationIsScheduledPostedAndRemoved() throws Exception {
        Activity main = AppHost.startAgreed().activity();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        LuaVm.invoke("LOCAL_NOTIFICATION_INIT", "{}");

        long now = System.currentTimeMillis();
        assertEquals("{}", LuaVm.sync("ADD_LOCAL_NOTIFICATION", "{\"title\":\"Energy\",\"content\":\"Full again\","
                + "\"calendar\":{\"mode\":\"delay\",\"minute\":30},\"config\":{\"notify_id\":5},\"ext\":{\"k\":\"v\"}}").toString());
        LuaVm.sync("ADD_LOCAL_NOTIFICATION", "{\"title\":\"Later\",\"calendar\":{\"mode\":\"daily\",\"hour\":1}}");
        // After both adds only one alarm is pending, and it is the delay one: now + 30 × 60000 ms,
        // with 2 s of slack for the time the calls take.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 30 * 60000, alarm.triggerAtTime, 2000);

        // the alarm fires
        alarm.operation.send();
        AppHost.idle(0);
        // config.notify_id 5 becomes the posted id, title and content fill the title and text
        // extras, and the content intent opens an activity.
        Notification posted = notifications.getNotification(5);
        assertEquals("Energy", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", posted.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(posted.contentIntent.isActivity());

        LuaVm.invoke("REMOVE_LOCAL_NOTIFICATION", "{\"notify_id\":5}");
        // Removing id 5 leaves no notification at all.
        assertEquals(0, notifications.size());

        LuaVm.sync("ADD_LOCAL_NOTIFICATION", "{\"title\":\"Any\",\"calendar\":{\"mode\":\"delay\",\"second\":5}}");
        alarms.getNextScheduledAlarm().operation.send();
        AppHost.idle(0);
        // With no notify_id given, the notification is posted under the fixed id 2147323647.
        assertEquals("Any", notifications.getNotification(2147323647).extras.getString(Notification.EXTRA_TITLE));
    }
}
