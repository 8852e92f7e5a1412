/*
 * Turns on the user agreement popup in the server config. A login then shows the agreement URL in
 * a dialog web view and sends no login event until the page answers. The page's answers are fed in
 * through H5BridgeTest.prompt as bridge messages. Closing without agreeing ends the login as
 * failed, while an authorize message with operation agree followed by a close ends it as succeeded
 * with the stored token. The login helper starts each attempt and returns the page it shows.
 */
package cn.dallevan.ftimpl.login;

import static cn.dallevan.ftimpl.h5.H5BridgeTest.prompt;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.persist.PersistStore;

/** With the agreement popup on, a first login shows the agreement page; the page's answer ends the login. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    @Test
    public void agreementPageHoldsTheLoginUntilAnswered() throws Exception {
        PlatformServer server = AppHost.startServer();
        // urlWriteList is itself a string holding a JSON array, hence the doubled escaping of its
        // quotes.
        server.setConfig("{\"userAgreementSettings\":{\"enablePopupWin\":true,\"url\":\"" + server.url() + "agreement\"},"
                + "\"urlWriteList\":\"[\\\"127.0.0.1\\\"]\"}");
        AppHost app = AppHost.startInited();
        WebView page = login(app, server);
        assertNull(app.lastEvent("login"));

        // the page closes without the player agreeing: the login fails
        prompt(page, "{\"method\":\"msg_reward_webview_close\",\"callbackId\":1}", -1);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        assertFalse(app.lastEvent("login").getBoolean("succ"));

        // agreeing, then closing, lets the login through
        page = login(app, server);
        prompt(page, "{\"method\":\"msg_user_agreement_authorized\",\"callbackId\":2,\"params\":{\"operation\":\"agree\"}}", 2);
        prompt(page, "{\"method\":\"msg_reward_webview_close\",\"callbackId\":3}", -1);
        // optBoolean is false while the latest event is still the failed one from the first
        // attempt, so this passes only on the new successful event.
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login").optBoolean("succ")));
        JSONObject login = app.lastEvent("login");
        assertEquals(PersistStore.get("ft_token"), login.getString("token"));
    }

    /** Logs in and returns the agreement page's web view once it shows. */
    private static WebView login(AppHost app, PlatformServer server) {
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        // Both conditions must hold, so a dialog shown before the token is stored is not taken as
        // the agreement page.
        assertTrue(AppHost.waitFor(() -> PersistStore.get("ft_token") != null && AppHost.showingDialog() != null));
        // Lets queued work run for 500 ms so the dialog's web view has loaded its URL before it is
        // read.
        AppHost.idle(500);
        WebView page = AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview"));
        assertEquals(server.url() + "agreement", shadowOf(page).getLastLoadedUrl());
        return page;
    }
}
