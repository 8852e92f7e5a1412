/*
 * Shortens the server's token lifetime so that, soon after login, the SDK exchanges the stored
 * token through token.exchange, then stores and reports the new one as a login event. The server
 * then refuses the next exchange. The test checks that idling 2.5 seconds sends no further
 * exchange and that the stored token stays the one from the first exchange.
 */
package cn.dallevan.ftimpl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.persist.PersistStore;

/** A token near its expiry is exchanged; a token the server no longer knows stops the refresh. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void tokenNearExpiryIsExchangedAndRefusalStopsTheRefresh() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.tokenTimeoutSeconds = 30 * 60 + 1; // refreshed 30 min ahead: one second from now
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        assertTrue(AppHost.waitFor(() -> PersistStore.get("ft_token") != null));
        String first = (String) PersistStore.get("ft_token");

        assertTrue(AppHost.waitFor(() -> server.received("token.exchange").size() == 1));
        // The exchange request carries exactly the token that login stored.
        assertEquals(first, server.received("token.exchange").get(0).get("token"));
        assertTrue(AppHost.waitFor(() -> !first.equals(PersistStore.get("ft_token"))));
        // the new token reaches the game as a login
        assertTrue(AppHost.waitFor(() -> PersistStore.get("ft_token").equals(app.lastEvent("login").optString("token"))));

        // The refusal applies to the following exchange, the second overall, which the wait below
        // counts.
        server.refuse("token.exchange", 4001001, "token invalid");
        assertTrue(AppHost.waitFor(() -> server.received("token.exchange").size() == 2));
        // Read after the refused exchange: the refusal must neither clear nor replace it.
        String kept = (String) PersistStore.get("ft_token");
        // 2.5 seconds is well past the one-second lead that tokenTimeoutSeconds leaves, so a
        // refresh continuing after the refusal would appear as a third exchange.
        AppHost.idle(2500);
        assertEquals(2, server.received("token.exchange").size());
        assertEquals(kept, PersistStore.get("ft_token"));
        assertNotEquals(first, kept);
    }
}
