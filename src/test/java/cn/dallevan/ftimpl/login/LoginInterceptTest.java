/*
 * Drives a login through the game's JS bridge while the server's config carries a loginIntercept
 * block, and checks both reject types in one app session. With rejectType 1 a dialog shows the
 * server's rejectMsg and no login event is sent until its button is tapped. After the tap the
 * login event reports failure and no ft_token is stored. The config is then changed to rejectType
 * 2 on the same running server. The next login opens the given page in the dialog's web view, and
 * the earlier failed login event stays the latest one.
 */
package cn.dallevan.ftimpl.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.RHelper;

/** The server turns a login away with 4001100: type 1 tells the player the game is not open yet,
 * type 2 shows the server's page. */
@RunWith(RobolectricTestRunner.class)
public class LoginInterceptTest {

    @Test
    public void notOpenInterceptShowsTheServersMessageThenFailsTheLogin() throws Exception {
        PlatformServer server = AppHost.startServer();
        // Set before the app starts; the type 2 case below shows that changing the config on the
        // running server also reaches a later login.
        server.setConfig("{\"loginIntercept\":{\"rejectType\":1,\"rejectMsg\":\"opens at 10:00\"}}");
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null));
        TextView msg = AppHost.showingDialog().findViewById(RHelper.getId("flysdk_no_open_msg"));
        assertEquals("opens at 10:00", msg.getText().toString());
        // Still no login event: the dialog holds the login open until the player answers it.
        assertNull(app.lastEvent("login"));

        // Tapping the dialog button labelled with this text is what releases the failed login
        // event.
        assertTrue(AppHost.tap("\u786e\u5b9a"));
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        JSONObject login = app.lastEvent("login");
        assertFalse(login.getBoolean("succ"));
        assertTrue(login.toString(), login.getString("msg").contains("\u6e38\u620f\u672a\u5f00\u670d"));
        // A turned-away login leaves no token persisted.
        assertNull(PersistStore.get("ft_token"));

        // type 2 holds the login on the server's H5 page
        server.setConfig("{\"loginIntercept\":{\"rejectType\":2,\"rejectPage\":\"" + server.url() + "queue\"}}");
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        // Requires the dialog's web view as well as a showing dialog, so a dialog without the page
        // does not satisfy the wait.
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null
                && AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview")) != null));
        WebView page = AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview"));
        assertEquals(server.url() + "queue", shadowOf(page).getLastLoadedUrl());
        // Matching the type 1 event shows the held type 2 login has sent no new login event while
        // the page is up.
        assertEquals(login.toString(), app.lastEvent("login").toString());
    }
}
