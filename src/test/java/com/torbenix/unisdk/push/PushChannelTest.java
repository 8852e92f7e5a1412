/*
 * Checks that turning the PUSH channel off blocks server pushes. The test expects
 * CloudPushService.deliver to return false while the channel is off and true once it is on again.
 * Only the message sent after turning it on becomes an event for Lua.
 */
package com.torbenix.unisdk.push;

import static com.torbenix.unisdk.push.PushGame.async;
import static com.torbenix.unisdk.push.PushGame.cast;
import static com.torbenix.unisdk.push.PushGame.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    @Test
    public void aChannelTurnedOffGetsNoPushUntilTurnedOn() throws Exception {
        AppHost.startAgreed();
        cast("CAST_LUA_INIT_FINISH", "{}");
        CloudPushService server = PushServiceFactory.getCloudPushService();

        cast("CAST_TURN_OFF_PUSH", "{}");
        // After the turn-off cast, the status call reports "off".
        assertEquals("{\"code\":0,\"body\":{\"status\":\"off\"}}", async("ASYNC_CHECK_CHANNEL_STATUS", "{}"));
        assertFalse(server.deliver(false, "m1", "Off", "", null));
        cast("CAST_TURN_ON_PUSH", "{}");
        assertTrue(server.deliver(false, "m2", "On", "", null));
        // There is a single event, so m1, refused while off, was not kept for later delivery.
        assertEquals(1, events().size());
        assertTrue(events().get(0).contains("\"messageid\":\"m2\""));
    }
}
