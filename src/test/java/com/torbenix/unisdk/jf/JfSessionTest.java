/*
 * Checks how the JF SDK handles the activity lifecycle. A pause before any timer has run stores
 * the pending event and sends it. A full pause-stop-destroy while the collector refuses leaves the
 * unsent event in agalog_stat.db and shuts AcLogManager down, so commits after destroy are not
 * taken.
 */
package com.torbenix.unisdk.jf;

import static com.torbenix.unisdk.jf.JfGame.await;
import static com.torbenix.unisdk.jf.JfGame.cast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.XDataCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import cn.dallevan.aclog.aclog.DefaultAcLogDao;
import cn.melbenex.sdk.log.AcLogManager;

@RunWith(RobolectricTestRunner.class)
public class JfSessionTest {

    @Test
    public void goingToTheBackgroundStoresAndSendsAndDestroyKeepsTheRest() throws Exception {
        final XDataCollector collector = XDataCollector.start();
        AppHost app = AppHost.startAgreed();
        cast("CAST_INIT_JF", "{\"api_server\":\"" + collector.url() + "\"}");
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"game.level\"}");

        // no timer has run: the pause stores the event and sends it
        app.controller.pause();
        // Both conditions are awaited together: the event reached the collector and its row left
        // the store.
        await(() -> collector.events("game.level").size() == 1 && AcLogManager.getPersist().getCount() == 0);

        app.controller.resume();
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"game.shop\"}");
        // The collector refuses from here on, so game.shop cannot be delivered.
        collector.refuse(true);
        app.controller.pause().stop().destroy();
        await(() -> !AcLogManager.isInitialized());
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"game.after\"}");
        // The idle gives any work from the post-destroy commit time to appear before the store is
        // read.
        AppHost.idle(300);

        // what could not be sent stays stored for the next run; nothing is taken after destroy
        DefaultAcLogDao store = new DefaultAcLogDao(app.activity(), "agalog_stat.db", "");
        // The upper time bound of now plus 1 ms includes rows stamped now, and 1 selects the
        // low-priority rows.
        Map<Integer, String> rows = store.fetch(System.currentTimeMillis() + 1, 1);
        // Only game.shop is left: game.level was sent earlier and game.after was never taken.
        assertEquals(1, rows.size());
        assertTrue(rows.values().iterator().next().contains("\"event\":\"game.shop\""));
        assertFalse(AcLogManager.isInitialized());
        assertEquals(0, collector.events("game.shop").size());
    }
}
