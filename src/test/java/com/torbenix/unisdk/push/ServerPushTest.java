/*
 * Checks how server pushes reach Lua. A message and a notification delivered through
 * CloudPushService before LOCAL_NOTIFICATION_INIT produce no events. Both appear in delivery order
 * once LOCAL_NOTIFICATION_INIT is invoked, and later pushes arrive at once. The test then builds
 * EjoyPopupActivity with a tapped notification's extras and expects an OPEN event, a started
 * MainActivity and the popup finishing.
 */
package com.torbenix.unisdk.push;

import static com.torbenix.unisdk.push.PushGame.events;
import static com.torbenix.unisdk.push.PushGame.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.MainActivity;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.torbenix.fenvevio.LuaCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    @Test
    public void serverPushesAreHeldUntilLuaIsReadyAndAnOpenedOneIsReported() throws Exception {
        AppHost app = AppHost.startAgreed();
        // the channel the push meta of sdkconfig.json names
        NotificationManager nm = (NotificationManager) app.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The lxqw_push notification channel already exists after startup, with this name.
        assertEquals("Game notices", nm.getNotificationChannel("lxqw_push").getName().toString());

        CloudPushService server = PushServiceFactory.getCloudPushService();
        // As the expected ext shows, only keys with the "ejoy:" prefix and a non-empty rest
        // survive, with the prefix stripped. "ejoy:level" becomes "level":"3", while "ejoy:" and
        // "source" are dropped.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("ejoy:level", "3");
        extras.put("ejoy:", "x");
        extras.put("source", "console");
        // false delivers a message, whose event carries its id as messageid; true delivers a
        // notification, whose event carries ext instead.
        assertTrue(server.deliver(false, "m1", "Hello", "Welcome back", null));
        assertTrue(server.deliver(true, "n1", "Event", "Double drops", extras));
        // Both pushes were accepted, yet nothing has reached Lua so far.
        assertEquals(Collections.emptyList(), events());

        // Invoked directly rather than as a PUSH cast; the held pushes are released after the
        // looper idles.
        LuaCall.invoke("LOCAL_NOTIFICATION_INIT", "{}", null);
        AppHost.idle(0);
        assertEquals(Arrays.asList(
                "EVT_ON_SERVER_MESSAGE {\"title\":\"Hello\",\"content\":\"Welcome back\",\"messageid\":\"m1\"}",
                "EVT_ON_SERVER_NOTIFICATION {\"title\":\"Event\",\"content\":\"Double drops\",\"ext\":{\"level\":\"3\"}}"),
                events());
        assertTrue(server.deliver(false, "m2", "Bye", "See you", null));
        // Once Lua has been initialised, a new message is passed on without being held.
        assertEquals("EVT_ON_SERVER_MESSAGE {\"title\":\"Bye\",\"content\":\"See you\",\"messageid\":\"m2\"}", lastEvent());

        // the user taps a pushed notification: the popup reports it and starts the game
        Activity popup = Robolectric.buildActivity(EjoyPopupActivity.class, new Intent().putExtra("title", "Event")
                .putExtra("summary", "Double drops").putExtra("extras", "{\"ejoy:level\":\"3\"}")).setup().get();
        // The popup's "summary" extra becomes content, and its "ejoy:"-prefixed extras become ext,
        // as with the delivered notification.
        assertEquals("EVT_ON_SERVER_NOTIFICATION_OPEN {\"title\":\"Event\",\"content\":\"Double drops\",\"ext\":{\"level\":\"3\"}}",
                lastEvent());
        // The popup starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }
}
