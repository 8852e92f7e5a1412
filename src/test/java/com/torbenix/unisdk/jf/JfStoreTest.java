/*
 * Checks the JF store's rules around init, refusal and expiry. On init, rows left by an earlier
 * run that are older than expire_day are dropped, and an event committed before init is stored on
 * a 10 s tick. A refused send keeps the rows, and an accepted send empties the store. stored()
 * reads the event names of the low-priority rows through AcLogManager's store, sorted, and gives
 * "[]" while there is no store.
 */
package com.torbenix.unisdk.jf;

import static com.torbenix.unisdk.jf.JfGame.await;
import static com.torbenix.unisdk.jf.JfGame.cast;
import static com.torbenix.unisdk.jf.JfGame.passUntil;
import static org.junit.Assert.assertEquals;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.XDataCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.dallevan.aclog.aclog.DefaultAcLogDao;
import cn.dallevan.aclog.aclog.IAcLogPersist;
import cn.melbenex.sdk.log.AcLogManager;
import cn.melbenex.sdk.utils.GsonProvider;

@RunWith(RobolectricTestRunner.class)
public class JfStoreTest {
    /**
     * One day in milliseconds, 86 400 000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void eventsWaitForInitAndForTheCollectorAndExpireAfterExpireDay() throws Exception {
        final XDataCollector collector = XDataCollector.start();
        AppHost app = AppHost.startAgreed();
        // rows a run of 5 and 2 days ago left unsent
        DefaultAcLogDao previousRun = new DefaultAcLogDao(app.activity(), "agalog_stat.db", "");
        previousRun.add(System.currentTimeMillis() - 5 * DAY, 1, "{\"event\":\"game.old\"}");
        previousRun.add(System.currentTimeMillis() - 2 * DAY, 1, "{\"event\":\"game.recent\"}");
        // The DAO is closed so that the SDK opens the file itself on init.
        previousRun.close();

        // This commit comes before CAST_INIT_JF.
        cast("CAST_COMMIT_EVENT", "{\"event_name\":\"game.level\",\"params\":{\"lv\":\"2\"}}");
        // Refusal is switched on before init, so the first send fails.
        collector.refuse(true);
        cast("CAST_INIT_JF", "{\"api_server\":\"" + collector.url() + "\",\"expire_day\":3}");
        // the 5-day row is past expire_day (the default week would keep it)
        await(() -> stored().equals("[game.recent]"));
        // game.level, committed before init, is stored on a 10 s tick
        passUntil(10, () -> stored().equals("[game.level, game.recent]"));

        // a refused send leaves the rows for the next one
        passUntil(120, () -> collector.refused("game.level").size() >= 1);
        // After the refused send, both rows are still stored.
        assertEquals("[game.level, game.recent]", stored());

        collector.refuse(false);
        // Once the collector accepts, both rows arrive in a later cycle, and the expired game.old
        // never does.
        passUntil(120, () -> collector.events("game.level").size() == 1 && collector.events("game.recent").size() == 1);
        assertEquals(0, collector.events("game.old").size());
        // Delivered rows are removed from the store.
        await(() -> stored().equals("[]"));
    }

    /** The events of the low-priority rows in agalog_stat.db, sorted. */
    private static String stored() {
        // Before init there is no store, which gives an empty list.
        IAcLogPersist store = AcLogManager.getPersist();
        List<String> events = new ArrayList<String>();
        if (store != null) {
            // now + 1 ms bounds the fetch to rows stamped up to now, and 1 selects the
            // low-priority rows.
            for (String row : store.fetch(System.currentTimeMillis() + 1, 1).values()) {
                events.add(GsonProvider.toJsonObject(row).get("event").getAsString());
            }
        }
        // Sorting makes the result independent of the order in which the store returns rows.
        Collections.sort(events);
        return events.toString();
    }
}
