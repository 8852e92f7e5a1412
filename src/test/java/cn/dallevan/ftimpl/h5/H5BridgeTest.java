package cn.dallevan.ftimpl.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.export.FTGameSdk;

/** A whitelisted page calls NativeApp.prompt and gets NativeApp.onCallback; other pages get nothing. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    @Test
    public void whitelistedPageGetsAnswers() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.setConfig("{\"mallUrl\":\"https://h5.example/mall\",\"urlWriteList\":\"[\\\"h5.example\\\"]\"}");
        AppHost app = AppHost.startInited();
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"login\",\"chl\":\"SELBERIX\",\"params\":{}}");
        assertTrue(AppHost.waitFor(() -> app.lastEvent("login") != null));
        String token = app.lastEvent("login").getString("token");

        FTGameSdk.call("showMallPage", app.activity(), new SDKParams());
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        Activity proxy = Robolectric.buildActivity(ProxyActivity.class, next).setup().get();
        WebView page = (WebView) ((ViewGroup) proxy.findViewById(RHelper.getId("flysdk_activity_bottom_container"))).getChildAt(1);

        JSONObject user = prompt(page, "{\"method\":\"msg_user_info_get\",\"callbackId\":7}", 7);
        assertEquals(token, user.getJSONObject("data").getString("token"));
        JSONObject apis = prompt(page, "{\"method\":\"msg_get_api_list\",\"callbackId\":8}", 8);
        assertTrue(apis.getJSONObject("data").getString("apiList").contains("msg_show_page"));

        // an unknown method and a page off the whitelist get no answer
        prompt(page, "{\"method\":\"msg_no_such\",\"callbackId\":9}", -1);
        page.loadUrl("https://other.example/");
        prompt(page, "{\"method\":\"msg_user_info_get\",\"callbackId\":10}", -1);
    }

    /** The page calls NativeApp.prompt(msg); returns the json of the onCallback it got, checking its id (-1: none). */
    private static JSONObject prompt(WebView page, String msg, int id) throws Exception {
        String before = shadowOf(page).getLastEvaluatedJavascript();
        Object bridge = shadowOf(page).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME);
        Method m = bridge.getClass().getMethod("prompt", String.class);
        m.setAccessible(true);
        m.invoke(bridge, msg);
        AppHost.idle(0);
        String script = shadowOf(page).getLastEvaluatedJavascript();
        if (id < 0) {
            assertEquals(before, script);
            return null;
        }
        String head = "NativeApp.onCallback(" + id + ",'";
        assertTrue(script, script.contains(head));
        return new JSONObject(script.substring(script.indexOf(head) + head.length(), script.length() - 2));
    }
}
