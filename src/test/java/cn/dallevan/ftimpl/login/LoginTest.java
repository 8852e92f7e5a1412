/*
 * Exercises the SELBERIX login and logout commands that the game's JS sends through the egret
 * bridge, checking each event against what PersistStore keeps. A successful login must call
 * account.login once and persist ft_token and ft_user_id equal to the event's token and user_id,
 * and logout removes both. After server.refuse on account.login, the next login event carries the
 * refusal's message and no token is stored. LOGIN and LOGOUT are reused by the other login tests.
 */
package cn.dallevan.ftimpl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.persist.PersistStore;

/** The game's JS logs in and out through SELBERIX against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Bridge messages shared with other tests in this package; params is left empty.
     */
    static final String LOGIN = "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}";
    static final String LOGOUT = "{\"module\":\"unisdk\",\"cmd\":\"logout\",\"chl\":\"SELBERIX\",\"params\":{}}";

    @Test
    public void loginKeepsTheServersTokenAndLogoutClearsIt() throws Exception {
        PlatformServer server = AppHost.startServer();
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", LOGIN);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        JSONObject login = app.lastEvent("login");
        assertTrue(login.toString(), login.getBoolean("succ"));
        assertEquals(1, server.received("account.login").size());
        assertEquals(PersistStore.get("ft_token"), login.getString("token"));
        assertEquals(PersistStore.get("ft_user_id"), login.getString("user_id"));

        app.egret().callFromJs("sendToNative", LOGOUT);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("logout") != null));
        assertNull(PersistStore.get("ft_token"));
        assertNull(PersistStore.get("ft_user_id"));

        // a refused login answers the code and message
        server.refuse("account.login", 4001003, "banned");
        // Counted before the refused login so the wait below cannot pass on the earlier,
        // successful login event.
        int before = app.egret().jsCalls().size();
        app.egret().callFromJs("sendToNative", LOGIN);
        // optBoolean defaults to true, so an event without succ does not count as the refused
        // login having arrived.
        assertTrue(AppHost.waitFor(() -> app.egret().jsCalls().size() > before && !app.lastEvent("login").optBoolean("succ", true)));
        JSONObject refused = app.lastEvent("login");
        assertTrue(refused.toString(), refused.getString("msg").contains("banned"));
        // The logout above already cleared the earlier token, so a stored token here could only
        // come from the refused login.
        assertNull(PersistStore.get("ft_token"));
    }
}
