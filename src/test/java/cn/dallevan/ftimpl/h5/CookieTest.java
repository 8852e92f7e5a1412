package cn.dallevan.ftimpl.h5;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login sets the ds_* cookies on the whitelisted hosts; logout takes them away. */
@RunWith(RobolectricTestRunner.class)
public class CookieTest {

    @Test
    public void loginCookiesOnWhitelistedHostsUntilLogout() throws Exception {
        AppHost app = AppHost.startLoggedIn(AppHost.startServer(), "{\"urlWriteList\":\"[\\\"h5.example\\\"]\"}");
        String token = app.lastEvent("login").getString("token");

        // (Robolectric's cookie store matches the domain as the app sets it, not subdomains)
        String cookies = CookieManager.getInstance().getCookie(".h5.example");
        assertTrue(cookies, cookies.contains("ds_token=" + token));
        assertTrue(cookies, cookies.contains("ds_account_id=" + app.lastEvent("login").getString("user_id")));
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(".other.example")).contains("ds_token"));

        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"logout\",\"chl\":\"SELBERIX\",\"params\":{}}");
        assertTrue(AppHost.waitFor(() -> !CookieManager.getInstance().getCookie(".h5.example").contains(token)));
    }
}
