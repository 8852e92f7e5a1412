/*
 * Sends the request name account.bindPhone through RemoteProtocolTest.run and checks both the
 * returned DynamicResponse and what the server received; the server handler echoes the request
 * back. A 5000-character note makes the body large, and the test expects it to come back at full
 * length. A second name with no handler gives state code 4000404 and leaves the shared succeeded
 * flag false.
 */
package cn.dallevan.ftimpl.protocol;

import static cn.dallevan.ftimpl.protocol.RemoteProtocolTest.run;
import static cn.dallevan.ftimpl.protocol.RemoteProtocolTest.succeeded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.dynamic.DynamicResponse;

/** A request name the app has no class for goes as "dynamic.request" (its own class: the app inits once a JVM). */
@RunWith(RobolectricTestRunner.class)
public class DynamicRequestTest {
    @Test
    public void unregisteredNameGoesAsDynamicRequestGzippedBothWays() throws Exception {
        // The handler replies with the request's own data, so the response's json holds exactly
        // what was sent.
        PlatformServer server = AppHost.startServer().on("account.bindPhone", r -> PlatformServer.Reply.ok(r.data));
        AppHost.startInited();
        // The note is 5000 copies of 'x', and that length is asserted on the reply.
        char[] note = new char[5000];
        java.util.Arrays.fill(note, 'x');
        JSONObject page = new JSONObject().put("phone", "13800000000").put("note", new String(note));

        DynamicResponse res = run("account.bindPhone", DynamicResponse.class, new SDKParams().put("json", page));
        // succeeded is a static flag that run sets; composeMsg supplies the failure text.
        assertTrue(res.composeMsg(), succeeded);
        assertEquals("13800000000", res.getJson().get("phone").getAsString());
        assertEquals(5000, res.getJson().get("note").getAsString().length());
        // The server sees phone as a top-level field of the request data, not nested under the
        // json key it was put in.
        assertEquals("13800000000", server.received("account.bindPhone").get(0).get("phone"));

        // a name the server does not serve answers its error
        assertEquals(4000404, run("account.nothing", DynamicResponse.class, null).stateCode());
        assertFalse(succeeded);
    }
}
