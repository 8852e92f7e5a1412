/*
 * Traces stats and errors from LogHelper into the persisted log store and then into an upload
 * request. Registering Keys maps the common-log key to CapturingRequest, whose init stores the
 * params in a static field, so the test reads what an upload would send without any network. The
 * test sets a 15-second flush interval and advances the main looper to let time pass. It checks
 * row counts before and after each flush, so the steps must run in order.
 */
package cn.dallevan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import cn.dallevan.aclog.aclog.IAcLogPersist;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteManager;
import cn.dallevan.base.remote.RemoteRequest;
import cn.dallevan.base.remote.RemoteRequestKey;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.stat.aclog.AcLogManager;
import cn.dallevan.stat.data.LogUploadData;
import okhttp3.RequestBody;

/** LogHelper's stats and errors end in dallevan_log.db on StatService's timer; uploads go to the remote layer. */
@RunWith(RobolectricTestRunner.class)
public class LogPipelineTest {
    /**
     * Null until an upload builds its request.
     */
    static volatile SDKParams sent;

    /** Stands in for the upload request: keeps what it is given and sends nothing. */
    public static class CapturingRequest implements RemoteRequest {
        public void init(SDKParams params) {
            sent = params;
        }

        public String getURL(String requestKey) {
            return null;
        }

        public RequestBody getBody() {
            return null;
        }

        public EncryptSpec getEncryptSpec() {
            return null;
        }
    }

    public static class Keys {
        /**
         * Once Keys is registered, this annotation ties the common-log key to CapturingRequest.
         */
        @RemoteRequestKey(clasz = CapturingRequest.class)
        public static final String COMMON_LOG = "log.collect.commonlog";
    }

    /**
     * Advances the main looper's clock by the given seconds, then polls up to 100 times, 20 ms
     * apart, until the store holds at least until rows, giving background writes about two
     * seconds.
     */
    static void passSeconds(int seconds, IAcLogPersist persist, int until) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && persist.getCount() < until; i++) {
            AppHost.idle(20);
        }
    }

    @Test
    public void statsAndErrorsBecomeRowsThenGoToTheRemoteLayer() throws Exception {
        AppHost.startAgreed();
        // the flush interval after the first comes from the system config
        SystemConfig.getInstance().setPrimaryConfig(GsonUtil.toJsonObject("{\"statConfig\":{\"logFlushInterval\":15}}"));
        AcLogManager.refreshConfig();
        IAcLogPersist persist = AcLogManager.getPersist();
        AcLogManager.triggerPersist(); // what the start logged (the crash SDKs' init) is stored first
        // The baseline lets the later assertions count only the rows this test adds.
        int before = persist.getCount();
        // This stat is never committed, so it never becomes a row, as the later check for left
        // confirms.
        LogHelper.stat(BizStat.START_INIT).put("left", "over");
        LogHelper.stat(BizStat.ACTIVATE).begin().put("k", "v").fail().commit();
        LogHelper.e("boom");
        // Nothing is written before the timer fires.
        assertEquals(before, persist.getCount());

        // The first flush, after 10 seconds, writes two rows: the committed, failed ACTIVATE stat
        // and the error.
        passSeconds(10, persist, before + 2);
        assertEquals(before + 2, persist.getCount());
        // Fetching with 2 returns only the stat row, and fetching with 1 below returns the error
        // row.
        Map<Integer, String> high = persist.fetch(System.currentTimeMillis() + 1, 2);
        assertEquals(1, high.size());
        String row = high.values().iterator().next();
        // The failed stat row carries bizResult 2 and its extra k field.
        assertTrue(row, row.contains("\"bizId\":\"100000\"") && row.contains("\"bizResult\":\"2\"") && row.contains("\"k\":\"v\""));
        assertFalse(row, row.contains("left"));
        assertTrue(persist.fetch(System.currentTimeMillis() + 1, 1).toString().contains("boom"));

        // nothing is sent before the SDK is inited; the rows stay
        RemoteManager.getInstance().getRegistry().register(Keys.class);
        AcLogManager.upload(2);
        // The inited flag is still unset, so no request is built.
        assertEquals(null, sent);
        PersistStore.put("ft_inited", true);
        AcLogManager.upload(2);
        LogUploadData data = sent.get("dataStructure", null);
        // The upload content is gzip text encoded in base64; decoding it gives key=value fields
        // ending in backticks, one row per line.
        String lines = new Scanner(new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data.content, Base64.DEFAULT))), "UTF-8").useDelimiter("\\A").next();
        assertTrue(lines, lines.contains("bizId=100000`") && lines.contains("k=v`") && lines.endsWith("`\n"));
        // CapturingRequest sends nothing, so no row is removed from the store.
        assertEquals(before + 2, persist.getCount());

        LogHelper.e("again");
        // 14 seconds falls short of the 15-second interval, so the new error is not stored yet;
        // one more second triggers the flush.
        passSeconds(14, persist, before + 3);
        assertEquals(before + 2, persist.getCount());
        passSeconds(1, persist, before + 3);
        assertEquals(before + 3, persist.getCount());
    }
}
