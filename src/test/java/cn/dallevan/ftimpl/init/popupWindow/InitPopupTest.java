/*
 * Checks an init popup named in the server's config. initWithPopup sets a popupConfigList with one
 * entry, starts the app and sends init, then waits until a dialog with the popup WebView is shown.
 * The test then drives the WebView client by hand: the loading view shows until the page has
 * finished, and init does not answer the game while the popup is open. Closing the popup lets init
 * finish with success. InitPopupImageErrorTest also uses initWithPopup.
 */
package cn.dallevan.ftimpl.init.popupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.h5.NativeWebView;

/** The server's config names an init popup: it shows its page during init, which goes on once it is closed. */
@RunWith(RobolectricTestRunner.class)
public class InitPopupTest {

    /** Inits with the server's config naming a popup; returns once the popup shows its page. */
    static AppHost initWithPopup() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.setConfig("{\"popupConfigList\":[{\"dispayTimes\":1,\"configId\":\"notice7\","
                + "\"configUrl\":\"https://h5.example/notice\",\"configValue\":{\"zone\":\"1\"}}]}");
        // startReady stops before init, so the config is in place when the game's init asks for
        // it.
        AppHost app = AppHost.startReady();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"init\"}");
        // Waits for the dialog that holds the popup WebView, not any dialog.
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null
                && AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview")) != null));
        return app;
    }

    @Test
    public void popupShowsItsPageOnceAndInitWaitsForIt() throws Exception {
        AppHost app = initWithPopup();
        Dialog popup = AppHost.showingDialog();
        NativeWebView page = popup.findViewById(RHelper.getId("flysdk_dialog_webview"));
        String url = "https://h5.example/notice?zone=1";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The loading view shows until the page reports it has finished.
        assertEquals(View.VISIBLE, popup.findViewById(RHelper.getId("flysdk_loading_vg")).getVisibility());

        // the page loads: it shows, and the popup counts as shown
        page.getNativeWebViewClient().onPageStarted(page, url, null);
        page.getNativeWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Once the page has finished, the popup has used its one showing.
        assertFalse(PopupWindowModel.getInstance().canShowPopup());
        // Init has not answered the game while the popup is open.
        assertNull(app.lastEvent("init"));

        // Closing the popup is what lets init go on.
        popup.findViewById(RHelper.getId("flysdk_close_btn")).performClick();
        // initEvent waits for the init answer, which now reports success.
        assertTrue(app.initEvent().getBoolean("succ"));
        assertFalse(popup.isShowing());
    }
}
