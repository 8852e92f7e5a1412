package cn.dallevan.ftimpl.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;

/** The server refuses the security key: init fails (event 2), SELBERIX inits again 2 s later. */
@RunWith(RobolectricTestRunner.class)
public class InitRetryTest {
    static final List<String> failures = new ArrayList<String>();

    /** Hears what the SELBERIX adapter hears on the event bus. */
    static final BaseReceiver game = new BaseReceiver() {
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            failures.add(msg);
        }
    };

    @Test
    public void refusedSecurityKeyFailsInitAndSelberixRetries() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.refuse("system.getSecurityKey", 5000003, "busy");
        AppHost app = AppHost.startReady();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"init\"}");
        assertTrue(AppHost.waitFor(() -> !failures.isEmpty()));
        assertTrue(failures.get(0), failures.get(0).contains("-10107"));
        // the config check never went: the sequence stops at the refused key
        assertEquals(0, server.received("system.config.check").size());
        // SELBERIX reports nothing until it succeeds, so the game's init waits
        assertNull(app.lastEvent("init"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(app.initEvent().getBoolean("succ"));
        assertEquals(2, server.received("system.getSecurityKey").size());
        assertEquals(1, failures.size());
    }
}
