/*
 * Follows one game event through the JF channel. A cast commits it, the SDK's 10 s tick stores it
 * in AcLogManager's persistent store, and the 2-minute low-priority tick sends it to a local
 * XDataCollector with the player and channel data. JfGame.pass advances the SDK's timers, and
 * await polls for work done on the SDK's threads. Later steps check that the install is reported
 * once, that names are filtered by prefix, by the white list and by the SDK's reserved names, and
 * that a changed api_server takes the events that follow.
 */
package com.torbenix.unisdk.jf;

import static com.torbenix.unisdk.jf.JfGame.await;
import static com.torbenix.unisdk.jf.JfGame.cast;
import static com.torbenix.unisdk.jf.JfGame.pass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.XDataCollector;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melbenex.sdk.log.AcLogManager;

@RunWith(RobolectricTestRunner.class)
public class JfEventTest {

    @Test
    public void committedEventIsStoredThenReachesTheCollectorWithThePlayersData() throws Exception {
        final XDataCollector collector = XDataCollector.start();
        AppHost app = AppHost.startAgreed();
        // The package's lastUpdateTime is set to a fixed value before CAST_INIT_JF, so the SDK
        // reads this value rather than the default.
        shadowOf(app.activity().getPackageManager()).getInternalMutablePackageInfo(app.activity().getPackageName()).lastUpdateTime = 1700000000000L;

        cast("CAST_INIT_JF", "{\"api_server\":\"" + collector.url() + "\",\"white_event_prefix_arr\":[\"shop.\"]}");
        // player_id is empty, and it does not appear in the accInfo checked below.
        cast("CAST_UPDATE_DATA", "{\"uid\":\"u42\",\"chuid\":\"c7\",\"chUserType\":\"wx\",\"player_id\":\"\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"sdk.startup.success\",\"params\":{\"level\":3,\"hero\":{\"hp\":9}}}");
        // sdk.install goes at once; the event itself is stored on the next 10 s tick
        await(() -> collector.events("sdk.install").size() == 1);
        // After the 10 s tick the event is stored (count 1) but not yet sent.
        pass(10);
        await(() -> AcLogManager.getPersist().getCount() == 1);
        assertEquals(0, collector.events("sdk.startup.success").size());

        // and sent with the low-priority logs, every 2 minutes
        pass(110);
        // Together with the 10 s before, 120 s have passed, so the 2-minute send has run.
        await(() -> collector.events("sdk.startup.success").size() == 1);
        JsonObject event = collector.events("sdk.startup.success").get(0);
        // The numeric level 3 arrives as the string "3", while the nested hero.hp stays a number.
        assertEquals("3", event.getAsJsonObject("params").get("level").getAsString());
        assertEquals(9, event.getAsJsonObject("params").getAsJsonObject("hero").get("hp").getAsInt());
        // appId and channelId do not come from any cast in this test.
        assertEquals("700001", event.get("appId").getAsString());
        JsonObject env = event.getAsJsonObject("envInfo");
        // accInfo is built from uid (as accountId), chUserType and chuid.
        assertEquals("{\"accountId\":\"u42\",\"chUserType\":\"wx\",\"chuid\":\"c7\"}", env.get("accInfo").toString());
        assertEquals("100001", env.getAsJsonObject("chInfo").get("channelId").getAsString());
        // A successful send removes the row from the store.
        await(() -> AcLogManager.getPersist().getCount() == 0);

        // the install is reported once; names outside game./client./sdk. and the white list are
        // not sent, and the SDK's own event names are refused
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"sdk.startup.success\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"shop.buy\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"ad.show\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"sdk.heartbeat\"}");
        // A further 120 s runs one more send cycle for the four commits.
        pass(120);
        await(() -> collector.events("sdk.startup.success").size() == 2 && collector.events("shop.buy").size() == 1);
        // The second sdk.startup.success does not report the install again.
        assertEquals(1, collector.events("sdk.install").size());
        // ad.show matches none of the allowed prefixes and is not on the white list; sdk.heartbeat
        // is one of the SDK's own names and is refused.
        assertEquals(0, collector.events("ad.show").size() + collector.events("sdk.heartbeat").size());

        // a new api_server takes the events from then on; a role coming online goes at once
        final XDataCollector moved = XDataCollector.start();
        cast("CAST_UPDATE_DATA", "{\"api_server\":\"" + moved.url() + "\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"sdk.role.online\",\"params\":{\"roleId\":\"r1\"}}");
        // sdk.role.online goes out at once to the new server, and none reaches the old one.
        await(() -> moved.events("sdk.role.online").size() == 1);
        assertEquals(0, collector.events("sdk.role.online").size());
    }
}
