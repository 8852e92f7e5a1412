/*
 * Drives the SDK's H5 bridge the way a web page would. Each test starts a logged-in app whose
 * config whitelists h5.example, opens the mall in a ProxyActivity through openMall, and takes its
 * WebView with page. prompt calls the bridge object the WebView registered under
 * NativeWebView.JS_INTERFACE_NAME, then reads the answer from the last script the WebView
 * evaluated. A message's callbackId must be unique in the page, because prompt finds the answer by
 * the text "NativeApp.onCallback(<id>,'". openMall, page and prompt are also used by
 * H5CommandsTest.
 */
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
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;

/** A whitelisted page calls NativeApp.prompt and gets NativeApp.onCallback; other pages get nothing. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    @Test
    public void whitelistedPageGetsAnswers() throws Exception {
        // The act.sign handler sends back the request's own data, so the page can check that its
        // params reached the server. urlWriteList holds a JSON array written inside a string, so
        // it is escaped twice.
        AppHost app = AppHost.startLoggedIn(AppHost.startServer().on("act.sign", r -> PlatformServer.Reply.ok(r.data)),
                "{\"mallUrl\":\"https://h5.example/mall\",\"urlWriteList\":\"[\\\"h5.example\\\"]\","
                + "\"schemeSettings\":{\"schemePrefixWhiteList\":[\"demoapp://\"]}}");
        String token = app.lastEvent("login").getString("token");

        // The mall page loads mallUrl, which is on the whitelist, so its prompts are answered.
        WebView page = page(openMall(app).get());

        // The token in user info must be the one the login event gave the game.
        JSONObject user = prompt(page, "{\"method\":\"msg_user_info_get\",\"callbackId\":7}", 7);
        assertEquals(token, user.getJSONObject("data").getString("token"));
        JSONObject apis = prompt(page, "{\"method\":\"msg_get_api_list\",\"callbackId\":8}", 8);
        // apiList is read as a string, so contains checks for a method name in its text.
        assertTrue(apis.getJSONObject("data").getString("apiList").contains("msg_show_page"));
        // a dynamic request goes through the server under the page's service name
        JSONObject signed = prompt(page, "{\"method\":\"msg_reward_service_request\",\"callbackId\":9,"
                + "\"params\":{\"service\":\"act.sign\",\"data\":{\"day\":3}}}", 9);
        // The server's success code arrives under state.code, while other commands put their code
        // under error.code.
        assertEquals(PlatformServer.SUCCESS, signed.getJSONObject("state").getInt("code"));
        // day 3 went out in params.data and came back through the echoing handler.
        assertEquals(3, signed.getJSONObject("data").getInt("day"));
        // show page: the page's URL opens in a new page
        JSONObject shown = prompt(page, "{\"method\":\"msg_show_page\",\"callbackId\":10,"
                + "\"params\":{\"page\":\"webview\",\"data\":{\"url\":\"https://h5.example/news\"}}}", 10);
        // The whole answer is the assert message, so a failure shows what the page got.
        assertEquals(shown.toString(), JsonResponse.CODE_SUCCESS, shown.getJSONObject("error").getInt("code"));
        // The new page is the next activity the application started; its loadUrl extra begins with
        // the requested URL.
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        assertTrue(next.getStringExtra("loadUrl").startsWith("https://h5.example/news"));
        // a link with a scheme the config allows opens its app
        assertTrue(((NativeWebView) page).getNativeWebViewClient().shouldOverrideUrlLoading(page, "demoapp://open?x=1"));
        // The started intent carries the link as its data.
        assertEquals("demoapp://open?x=1", shadowOf(app.activity().getApplication()).getNextStartedActivity().getDataString());

        // an unknown method and a page off the whitelist get no answer
        prompt(page, "{\"method\":\"msg_no_such\",\"callbackId\":11}", -1);
        // After this load the page's host is off the whitelist, so even a known method gets no
        // callback.
        page.loadUrl("https://other.example/");
        prompt(page, "{\"method\":\"msg_user_info_get\",\"callbackId\":12}", -1);
    }

    /**
     * An unknown page name still gets a callback, but with the fail code.
     */
    @Test
    public void showPageOfAnUnknownNameAnswersAFailure() throws Exception {
        AppHost app = AppHost.startLoggedIn(AppHost.startServer(),
                "{\"mallUrl\":\"https://h5.example/mall\",\"urlWriteList\":\"[\\\"h5.example\\\"]\"}");
        WebView page = page(openMall(app).get());

        JSONObject shown = prompt(page, "{\"method\":\"msg_show_page\",\"callbackId\":3,\"params\":{\"page\":\"no_such_page\"}}", 3);
        assertEquals(shown.toString(), JsonResponse.CODE_FAIL, shown.getJSONObject("error").getInt("code"));
    }

    /** The game opens the mall page the config names; the proxy activity starts as Android starts it. */
    static ActivityController<ProxyActivity> openMall(AppHost app) throws Exception {
        // showMallPage starts an activity instead of showing a view; its intent is taken from the
        // started-activity queue and replayed.
        FTGameSdk.call("showMallPage", app.activity(), new SDKParams());
        Intent next = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        // setup runs create, start and resume, so the page's WebView exists when it returns.
        return Robolectric.buildActivity(ProxyActivity.class, next).setup();
    }

    /**
     * The WebView is the second child of the bottom container, so this depends on that layout's
     * order of children.
     */
    static WebView page(Activity proxy) {
        return (WebView) ((ViewGroup) proxy.findViewById(RHelper.getId("flysdk_activity_bottom_container"))).getChildAt(1);
    }

    /** The page calls NativeApp.prompt(msg); returns the json of the onCallback it got, checking its id (-1: none). */
    public static JSONObject prompt(WebView page, String msg, int id) throws Exception {
        // Kept so the case of no answer can be checked: the last evaluated script must stay the
        // same.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        Object bridge = shadowOf(page).getJavascriptInterface(NativeWebView.JS_INTERFACE_NAME);
        // Reflection because the bridge object's class is not visible here; getMethod finds only
        // public methods, and setAccessible still allows the call.
        Method m = bridge.getClass().getMethod("prompt", String.class);
        m.setAccessible(true);
        m.invoke(bridge, msg);
        // For id 7 the answer looks like NativeApp.onCallback(7,'{...}'); the JSON is the text
        // after this head, less the closing quote and bracket.
        String head = "NativeApp.onCallback(" + id + ",'";
        if (id < 0) {
            // Runs the tasks already queued, so an answer, if one were sent, would be evaluated
            // before the compare.
            AppHost.idle(0);
            assertEquals(before, shadowOf(page).getLastEvaluatedJavascript());
            return null;
        }
        // String.valueOf turns a null script into "null", so the wait keeps polling rather than
        // throwing.
        assertTrue(AppHost.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains(head)));
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // For "NativeApp.onCallback(7,'{\"a\":1}')" the substring starts after the head and drops
        // the last two characters "')", which leaves {"a":1}.
        return new JSONObject(script.substring(script.indexOf(head) + head.length(), script.length() - 2));
    }
}
