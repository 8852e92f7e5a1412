/*
 * Checks that SECURITY casts reach a local XDataCollector as JF events. JF is pointed at the
 * collector's URL first. Each cast is then awaited as one record with the named event. Later
 * records carry fields kept from earlier casts, such as the uid and the region from init.
 */
package com.torbenix.unisdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.XDataCollector;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbenix.fenvevio.LuaCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiskDataTest {

    @Test
    public void gameDataGivenToTheRiskCollectorReachesJfAsEvents() throws Exception {
        // The collector starts before the app, so its URL exists when CAST_INIT_JF is sent.
        XDataCollector collector = XDataCollector.start();
        AppHost.startAgreed();
        cast("JF", "CAST_INIT_JF", "{\"api_server\":\"" + collector.url() + "\"}");

        cast("SECURITY", "CAST_SECURITY_INIT_DATA", "{\"game_version\":\"1.2.0\",\"region\":\"cn\",\"gameid\":\"g7\",\"product\":\"lxqw\"}");
        JsonObject init = await(collector, "sdk.security.init");
        assertEquals("1.2.0", value(init, "gameversion"));
        assertEquals("g7", value(init, "gameid"));
        assertEquals("lxqw", value(init, "product"));
        // No uid has been given yet, so the record has no userid.
        assertFalse(init.has("userid"));
        assertTrue(value(init, "utdid").length() > 0);

        // the uid is kept; an empty region keeps the one from init
        cast("SECURITY", "CAST_UPDATE_DATA", "{\"uid\":\"u42\",\"region\":\"\"}");
        JsonObject update = await(collector, "sdk.security.update");
        assertEquals("u42", value(update, "userid"));
        assertEquals("cn", value(update, "region"));

        cast("SECURITY", "CAST_UPDATE_VANGUARD_CONFIG", "{\"level\":2}");
        JsonObject vanguard = await(collector, "sdk.security.vanguard_config");
        // The vanguard config object is sent as its JSON text, and the record still carries the
        // uid from the update.
        assertEquals("{\"level\":2}", value(vanguard, "vanguardConfig"));
        assertEquals("u42", value(vanguard, "userid"));
    }

    /** A param's value: the SDK sends each value as its JSON text. */
    private static String value(JsonObject params, String key) {
        // Each param holds JSON text: for example, the text "\"g7\"" is parsed as a JSON string
        // and unwrapped to g7.
        return JsonParser.parseString(params.get(key).getAsString()).getAsString();
    }

    private static void cast(String channel, String type, String params) throws Exception {
        LuaCall.invoke("UNISDK_CAST", new JSONObject(params).put("channel", channel).put("type", type).toString(), null);
        AppHost.idle(0);
    }

    /** The params of the event's record once it reaches the collector (up to 20 s). */
    private static JsonObject await(XDataCollector collector, String event) {
        // Waits up to 1000 rounds of 20 ms, which is 20 s, and stops as soon as a record with the
        // event appears.
        for (int i = 0; i < 1000 && collector.events(event).isEmpty(); i++) {
            AppHost.idle(20);
        }
        // Exactly one record is expected, so a duplicate send fails the test as well.
        assertEquals(1, collector.events(event).size());
        return collector.events(event).get(0).getAsJsonObject("params");
    }
}
