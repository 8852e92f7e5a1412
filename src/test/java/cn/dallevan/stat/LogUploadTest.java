/*
 * Checks that uploaded log rows leave the store only after the server accepts them: a refused
 * upload keeps every row, and an accepted one removes exactly the level-2 rows it sent.
 */
package cn.dallevan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.aclog.aclog.IAcLogPersist;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.stat.aclog.AcLogManager;

/** Rows of the log pipeline go to the server through AcLogReporter and leave SQLite only once it took them. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * Polls up to 200 times, 20 ms apart, until the server has recorded the given number of log
     * uploads, then idles another 200 ms so the response can be handled.
     */
    static void waitFor(PlatformServer server, int requests) {
        for (int i = 0; i < 200 && server.received("log.collect.commonlog").size() < requests; i++) {
            AppHost.idle(20);
        }
        AppHost.idle(200);
    }

    @Test
    public void rowsAreRemovedOnlyAfterTheServerTookThem() throws Exception {
        PlatformServer server = AppHost.startServer();
        AppHost.startInited();
        IAcLogPersist persist = AcLogManager.getPersist();
        LogHelper.stat(BizStat.ACTIVATE).put("k", "v").fail().commit();
        AcLogManager.triggerPersist();
        int rows = persist.getCount();
        // The number of rows fetched at level 2 is what one upload is expected to send and then
        // remove.
        int high = persist.fetch(System.currentTimeMillis() + 1, 2).size();
        assertTrue(high > 0);

        server.refuse("log.collect.commonlog", 5000000, "busy");
        AcLogManager.upload(2);
        waitFor(server, 1);
        // The upload was refused, so every row is still in the store.
        assertEquals(rows, persist.getCount());

        AcLogManager.upload(2);
        waitFor(server, 2);
        assertEquals(high, server.logLines().size());
        assertTrue(server.logLines().toString(), server.logLines().toString().contains("k=v`"));
        // Only the rows that were sent are removed; the rest stay.
        assertEquals(rows - high, persist.getCount());
    }
}
