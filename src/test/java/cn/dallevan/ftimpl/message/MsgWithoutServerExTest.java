/*
 * Checks that a red dot message with its serverEx field removed still gives the entrance a red
 * dot. MsgKindsTest.msg builds the message, RedDotTest.reply wraps it, and RedDotTest.enterGame
 * logs in and enters a role so msg.check is asked.
 */
package cn.dallevan.ftimpl.message;

import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message msg.check hands out without its serverEx object still reaches its place. */
@RunWith(RobolectricTestRunner.class)
public class MsgWithoutServerExTest {

    @Test
    public void redDotWithoutServerExStillCounts() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.on("msg.check", r -> {
            JsonObject msg = MsgKindsTest.msg(101001, "{\"bizId\":\"gift\",\"count\":2,\"displayMode\":1}");
            // msg always adds serverEx as an empty object, so it is removed here to send the
            // message without it.
            msg.remove("serverEx");
            return RedDotTest.reply(msg);
        });
        RedDotTest.enterGame(server);

        assertTrue(AppHost.waitFor(MsgFacade.getInstance()::hasRedDotForEntrance));
    }
}
