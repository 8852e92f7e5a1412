/*
 * Starts a logged-in AppHost whose server config supplies the mall and mailbox URLs. It then calls
 * FTGameSdk.call with page names and checks each started Intent: it targets ProxyActivity, names
 * WebviewActivity as targetClassName, and carries a loadUrl that begins with the configured URL. A
 * name the channel does not handle starts nothing.
 */
package cn.dallevan.ftimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.operation.activity.WebviewActivity;

/** call(name): the SDK's own page names open their configured pages; other names go to the channel. */
@RunWith(RobolectricTestRunner.class)
public class ApiDispatcherTest {

    @Test
    public void pageNamesOpenTheirPagesOtherNamesStartNothing() throws Exception {
        AppHost app = AppHost.startLoggedIn(AppHost.startServer(), "{\"mallUrl\":\"https://mall.example/shop\",\"mailBoxUrl\":\"https://mail.example/box?x=1\"}");

        FTGameSdk.call("showMallPage", app.activity(), new SDKParams());
        // startsWith allows the opened URL to carry more after the configured one.
        assertTrue(pageStarted(app).startsWith("https://mall.example/shop"));
        FTGameSdk.call("showMailBox", app.activity(), new SDKParams());
        assertTrue(pageStarted(app).startsWith("https://mail.example/box?x=1"));

        // the channel has no such function: nothing starts
        FTGameSdk.call("userCenter", app.activity(), new SDKParams());
        // The two earlier page Intents were already taken by pageStarted, so null means this call
        // started nothing.
        assertNull(shadowOf(app.activity().getApplication()).getNextStartedActivity());
    }

    private static String pageStarted(AppHost app) {
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), next.getComponent().getClassName());
        // The proxy Intent names the hosted screen in an extra rather than as its component.
        assertEquals(WebviewActivity.class.getName(), next.getStringExtra("targetClassName"));
        return next.getStringExtra("loadUrl");
    }
}
