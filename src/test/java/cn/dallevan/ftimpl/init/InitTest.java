/*
 * Checks the init sequence the game's JS starts: the SDK asks the server for a security key, then
 * checks the config, then checks the game. Each request is counted on the server, and later
 * requests must carry the key version the server gave out. A second init after success must answer
 * the game at once without asking for a new key.
 */
package cn.dallevan.ftimpl.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.security.KeyManager;

/** The game's JS inits the SDKs; SELBERIX inits the platform SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSucceedsThenASecondInitAnswersAtOnce() throws Exception {
        // startInited runs the full init, so each step of the sequence has reached the server
        // once.
        PlatformServer server = AppHost.startServer();
        AppHost app = AppHost.startInited();
        JSONObject init = app.lastEvent("init");
        assertTrue(init.toString(), init.getBoolean("succ"));
        assertEquals(1, server.received("system.getSecurityKey").size());
        assertEquals(1, server.received("system.config.check").size());
        assertEquals(1, server.received("res.game.check").size());
        // requests after the first were wrapped with the session key the server handed out
        assertEquals(1, server.received("res.game.check").get(0).version);
        assertEquals(1, KeyManager.getInstance().getKeyVersion());

        int events = app.egret().jsCalls().size();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"init\"}");
        // Exactly one new call to JS, the init answer, and no request for a new key.
        assertEquals(events + 1, app.egret().jsCalls().size());
        assertTrue(app.lastEvent("init").getBoolean("succ"));
        assertEquals(1, server.received("system.getSecurityKey").size());
    }
}
