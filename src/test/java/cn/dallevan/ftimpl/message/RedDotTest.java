/*
 * Serves one red dot message from msg.check and checks it through MsgFacade. hasRedDotForEntrance
 * turns true, getRedDotNumForEntrance reports a total of 3, and an H5 msg_consume_red_point for
 * the same bizId clears the dot. msgs, reply and enterGame are shared with the other message
 * tests. The first two build msg.check replies. enterGame sets a msgConfig with red dots on,
 * starts the app, logs in, enters role r1 and waits for the first msg.check.
 */
package cn.dallevan.ftimpl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.ftimpl.h5.H5CallNativeJsBridge;
import cn.dallevan.ftimpl.message.modules.reddot.RedDotResult;

/** Logged in, role entered: msg.check hands out a red dot; H5 consuming it clears it. */
@RunWith(RobolectricTestRunner.class)
public class RedDotTest {

    /** A msg.check reply holding one message of this template with this JSON content. */
    public static PlatformServer.Reply msgs(int templateId, String content) {
        // Unlike MsgKindsTest.msg, this message has no msgEntityId.
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", "m" + templateId);
        msg.addProperty("templateId", templateId);
        msg.addProperty("endTime", Long.MAX_VALUE / 2);
        msg.add("serverEx", new JsonObject());
        msg.addProperty("content", Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
        return reply(msg);
    }

    /** A msg.check reply holding this message. */
    static PlatformServer.Reply reply(JsonObject msg) {
        JsonArray list = new JsonArray();
        list.add(msg);
        JsonObject data = new JsonObject();
        // serverTime is now, so the message's far-off endTime is in the future.
        data.addProperty("serverTime", System.currentTimeMillis());
        data.add("msgs", list);
        return PlatformServer.Reply.ok(data);
    }

    /** Starts the app with red dots on, logs in and enters a role. */
    public static AppHost enterGame(PlatformServer server) {
        // Callers set their msg.check handler on the server before calling this, because it waits
        // for the first msg.check request.
        server.setConfig("{\"msgConfig\":{\"reddotOpen\":true,\"displayDotNum\":true,\"checkPeriod\":600}}");
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}");
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        // Only the login has been waited for at this point; entering role r1 is followed by the
        // wait for msg.check below.
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"set_player_info\",\"chl\":\"SELBERIX\",\"type\":\"enterGame\","
                + "\"params\":{\"player_id\":\"r1\",\"player_name\":\"Ann\",\"server_id\":\"s1\"}}");
        assertTrue(AppHost.waitFor(() -> !server.received("msg.check").isEmpty()));
        // Gives the reply to that first msg.check another 200 ms to be handled before the caller
        // starts checking.
        AppHost.idle(200);
        return app;
    }

    @Test
    public void redDotCountsUntilH5ConsumesIt() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.on("msg.check", r -> msgs(101001, "{\"bizId\":\"mail\",\"count\":3,\"displayMode\":1}"));
        AppHost app = enterGame(server);
        MsgFacade facade = MsgFacade.getInstance();
        assertTrue(AppHost.waitFor(facade::hasRedDotForEntrance));
        // A one-slot array lets the lambda store the result; the assertNotNull right after
        // requires the callback to run before getRedDotNumForEntrance returns.
        RedDotResult[] dot = new RedDotResult[1];
        facade.getRedDotNumForEntrance(r -> dot[0] = r);
        assertNotNull(dot[0]);
        assertEquals(3, dot[0].totalCount);

        // Dispatched with a fresh WebView rather than a loaded page; redpointCount 0 for bizId
        // mail is what should clear the count of 3.
        H5CallNativeJsBridge.dispatchProtocol(new WebView(app.activity()),
                "{\"method\":\"msg_consume_red_point\",\"params\":{\"bizId\":\"mail\",\"redpointCount\":0}}");
        // Checked without waitFor, so the consume must take effect within dispatchProtocol.
        assertFalse(facade.hasRedDotForEntrance());
    }
}
