package cn.dallevan.ftimpl.exit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's JS asks to exit; the exit switch in the server's config decides whether the player is asked. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    static final String EXIT = "{\"module\":\"unisdk\",\"cmd\":\"exit\",\"chl\":\"SELBERIX\",\"params\":{}}";

    /** Exit events the Lua side got so far. */
    static int exits() {
        return AppHost.printed("[to Lua] UNISDK_EVENT 6 ").size();
    }

    static boolean exitAfter(AppHost app, String button) {
        AppHost.idle(1100); // an exit within a second of the last one is dropped
        int before = exits();
        app.egret().callFromJs("sendToNative", EXIT);
        if (button != null) {
            AppHost.waitFor(() -> AppHost.showingDialog() != null);
            assertTrue(AppHost.tap(button));
        }
        assertTrue(AppHost.waitFor(() -> exits() > before));
        return app.lastEvent("exit").optBoolean("succ");
    }

    @Test
    public void exitSwitchOnAsksThePlayer() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.setConfig("{\"exitSwitch\":{\"enable\":true}}");
        AppHost app = AppHost.startInited();
        assertFalse(exitAfter(app, "\u53d6\u6d88"));
        assertTrue(exitAfter(app, "\u9000\u51fa"));
        assertNull(AppHost.showingDialog());

    }
}
