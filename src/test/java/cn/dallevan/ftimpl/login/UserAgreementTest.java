package cn.dallevan.ftimpl.login;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.persist.PersistStore;

/** With the agreement popup on, a first login shows the agreement page before it reports anything. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

    @Test
    public void agreementPageHoldsTheLoginUntilAnswered() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.setConfig("{\"userAgreementSettings\":{\"enablePopupWin\":true,\"url\":\"" + server.url() + "agreement\"}}");
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", LoginTest.LOGIN);
        assertTrue(AppHost.waitFor(() -> PersistStore.get("ft_token") != null && AppHost.showingDialog() != null));
        AppHost.idle(500);
        WebView page = AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview"));
        assertEquals(server.url() + "agreement", shadowOf(page).getLastLoadedUrl());
        assertNull(app.lastEvent("login"));
    }
}
