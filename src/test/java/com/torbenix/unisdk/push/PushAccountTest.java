/*
 * Checks the PUSH channel's account calls through PushGame.async, which returns the JSON text Lua
 * received for each call. One test walks bind, alias and tag calls and reads them back with the
 * list calls. The other tests check that refused calls and calls missing a field answer code -1.
 */
package com.torbenix.unisdk.push;

import static com.torbenix.unisdk.push.PushGame.async;
import static org.junit.Assert.assertEquals;

import com.Selberix.lxqw.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushAccountTest {
    /**
     * The answer for a call that succeeds with nothing to return.
     */
    private static final String OK = "{\"code\":0,\"body\":{}}";

    @Test
    public void accountAliasesAndTagsAreKeptAndListedBack() throws Exception {
        AppHost.startAgreed();
        // No turn-off cast came before, so the channel reports "on".
        assertEquals("{\"code\":0,\"body\":{\"status\":\"on\"}}", async("ASYNC_CHECK_CHANNEL_STATUS", "{}"));
        assertEquals(OK, async("ASYNC_BIND_ACCOUNT", "{\"account\":\"u42\"}"));
        assertEquals(OK, async("ASYNC_ADD_ALIAS", "{\"alias\":\"hero\"}"));
        assertEquals(OK, async("ASYNC_ADD_ALIAS", "{\"alias\":\"mage\"}"));
        // Aliases come back as one comma-joined string, in the order they were added.
        assertEquals("{\"code\":0,\"body\":{\"aliases\":\"hero,mage\"}}", async("ASYNC_LIST_ALIASES", "{}"));

        // tags of an alias (target 3) and of the account (target 2) are kept apart
        assertEquals(OK, async("ASYNC_BIND_TAG", "{\"target\":3,\"tags\":[\"vip\",\"cn\"],\"alias\":\"hero\"}"));
        assertEquals(OK, async("ASYNC_BIND_TAG", "{\"target\":2,\"tags\":[\"beta\"]}"));
        assertEquals(OK, async("ASYNC_UNBIND_TAG", "{\"target\":3,\"tags\":[\"cn\"],\"alias\":\"hero\"}"));
        // Unbinding "cn" from alias hero leaves "vip"; the account's "beta" under target 2 does
        // not appear in the list for target 3.
        assertEquals("{\"code\":0,\"body\":{\"tags\":\"vip\"}}", async("ASYNC_LIST_TAGS", "{\"target\":3}"));
        assertEquals("{\"code\":0,\"body\":{\"tags\":\"beta\"}}", async("ASYNC_LIST_TAGS", "{\"target\":2}"));

        assertEquals(OK, async("ASYNC_REMOVE_ALIAS", "{\"alias\":\"mage\"}"));
        assertEquals("{\"code\":0,\"body\":{\"aliases\":\"hero\"}}", async("ASYNC_LIST_ALIASES", "{}"));
        // without "alias" every alias goes
        assertEquals(OK, async("ASYNC_REMOVE_ALIAS", "{}"));
        // With every alias removed, the list is an empty string rather than a missing field.
        assertEquals("{\"code\":0,\"body\":{\"aliases\":\"\"}}", async("ASYNC_LIST_ALIASES", "{}"));
        assertEquals(OK, async("ASYNC_UNBIND_ACCOUNT", "{}"));
    }

    @Test
    public void whatThePushServiceRefusesAnswersMinusOneWithItsError() throws Exception {
        AppHost.startAgreed();
        // The push service's refusal keeps its error code and message in the body.
        assertEquals("{\"code\":-1,\"body\":{\"error_code\":\"INVALID_PARAM\",\"error_msg\":\"alias not found: ghost\"}}",
                async("ASYNC_REMOVE_ALIAS", "{\"alias\":\"ghost\"}"));
        // an alias target's tags need the alias; the account's need a bound account
        assertEquals(-1, new JSONObject(async("ASYNC_BIND_TAG",
                "{\"target\":3,\"tags\":[\"vip\"],\"alias\":\"ghost\"}")).getInt("code"));
        // No bind call came before in this test, so unbinding is refused.
        assertEquals("{\"code\":-1,\"body\":{\"error_code\":\"INVALID_PARAM\",\"error_msg\":\"no account is bound\"}}",
                async("ASYNC_UNBIND_ACCOUNT", "{}"));
    }

    @Test
    public void aCallLackingItsFieldAnswersMinusOne() throws Exception {
        AppHost.startAgreed();
        // String.valueOf turns a missing answer into "null", which the JSONObject constructor
        // rejects with a JSONException rather than a NullPointerException.
        assertEquals(-1, new JSONObject(String.valueOf(async("ASYNC_BIND_ACCOUNT", "{}"))).getInt("code"));
        // A BIND_TAG that has a target but no tags array is the missing-field case.
        assertEquals(-1, new JSONObject(String.valueOf(async("ASYNC_BIND_TAG", "{\"target\":2}"))).getInt("code"));
    }
}
