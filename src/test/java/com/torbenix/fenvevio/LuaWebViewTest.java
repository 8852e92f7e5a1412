/*
 * Walks a browser session opened from Lua. WEBVIEW_OPEN starts the browser activity, and the page
 * then talks to the app through the chrome client's prompt hook. Lua then calls scripts in the
 * page, captures it to the gallery and closes it. The web view is read by reflection from the
 * showing BrowserDialogFragment, and Robolectric's shadow exposes its clients, the last loaded URL
 * and the last evaluated script. Lua-bound events are matched by callback type and cbid; here
 * WEBVIEW_EVENT uses cbid 2 for the page start, 0 for notifyLua and 1 for close.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.browser.BrowserDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LuaWebViewTest {
    private static final String PAGE = "https://pay.example.com/center";

    /**
     * The test depends on the private field "webView" and on a fragment that is showing at the
     * moment of the call.
     */
    private static WebView webView() throws Exception {
        Field f = BrowserDialogFragment.class.getDeclaredField("webView");
        f.setAccessible(true);
        return (WebView) f.get(BrowserDialogFragment.getShowingInstance());
    }

    /** The page calls prompt("jsinterface://", payload) from url; returns what prompt gives back to it. */
    private static String prompt(String url, String payload) throws Exception {
        // The result's callback does nothing; getStringResult returns the text that was confirmed
        // back to the page.
        JsPromptResult result = new JsPromptResult(r -> { });
        WebView web = webView();
        // onJsPrompt has to return true, meaning the client handled this prompt.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "jsinterface://", payload, result));
        return result.getStringResult();
    }

    @Test
    public void browserOpensTalksToThePageAndCloses() throws Exception {
        AppHost app = AppHost.startAgreed();
        Activity main = app.activity();
        // The injection maps a domain to the startup data given to pages under it, and
        // closeEventData is sent back with the close event.
        LuaVm.invoke("WEBVIEW_OPEN", "{\"url\":\"" + PAGE + "\",\"injection\":{\"example.com\":{\"startupData\":{\"role\":7}}},"
                + "\"option\":{\"closeEventData\":\"shop\"}}");
        Activity browser = app.startNext();
        assertTrue(browser instanceof LanviLorViewActivity);
        assertTrue(LuaVm.sync("WEBVIEW_IS_OPENED", "{}").getBoolean("isOpened"));
        WebView web = webView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        // The event JSON escapes slashes, so the URL is matched in its escaped form.
        assertTrue(LuaVm.await("WEBVIEW_EVENT", 2, 1).contains("\"url\":\"https:\\/\\/pay.example.com\\/center\""));

        // getStartupData returns the data injected for example.com because the page is under that
        // domain.
        assertEquals("{\"retval\":{\"role\":7}}", prompt(PAGE, "{\"name\":\"getStartupData\",\"id\":\"1\"}"));
        assertEquals("{\"retval\":{}}", prompt(PAGE, "{\"name\":\"notifyLua\",\"id\":\"9\",\"args\":{\"buy\":3}}"));
        // notifyLua answers the page with an empty retval at once and forwards the page's args and
        // id (as cbid) to Lua on WEBVIEW_EVENT 0.
        JSONObject notified = new JSONObject(LuaVm.await("WEBVIEW_EVENT", 0, 1));
        assertEquals(3, notified.getJSONObject("args").getInt("buy"));
        assertEquals("9", notified.getString("cbid"));
        assertEquals("{\"retval\":{\"transparentable\":false}}", prompt(PAGE, "{\"name\":\"transparentBackground\"}"));
        assertEquals("{\"retval\":{}}", prompt(PAGE, "{\"name\":\"enableDebug\"}"));
        assertTrue(prompt(PAGE, "{\"name\":\"fly\"}").contains("Not Support native function name"));
        // The same call from a page outside the injected domain is refused.
        assertTrue(prompt("https://other.org/", "{\"name\":\"getStartupData\"}").contains("not allow in current domain"));
        // no Alipay SDK in the app: the page's callback gets an empty auth result
        assertEquals("{\"retval\":{}}", prompt(PAGE, "{\"name\":\"alipayAuth\",\"id\":\"4\",\"args\":{\"authInfo\":\"a=1\"}}"));
        // The page callback for id 4 is evaluated after a delay, so the test polls up to 100
        // times, 20 ms apart, for a script containing "(4,".
        for (int i = 0; i < 100 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("(4,"); i++) {
            AppHost.idle(20);
        }
        assertEquals("if(fenvevio && fenvevio.nativeCallback) fenvevio.nativeCallback(4,{\"retval\":\"\",\"error\":\"\"})",
                shadowOf(web).getLastEvaluatedJavascript());

        LuaVm.invoke("WEBVIEW_CALL_JS", "{\"script\":\"shop.refresh()\"}");
        assertEquals("shop.refresh()", shadowOf(web).getLastEvaluatedJavascript());
        // WEBVIEW_CALLBACK_JS passes the message as retval to the page's callback with id 9.
        LuaVm.invoke("WEBVIEW_CALLBACK_JS", "{\"cb_id\":\"9\",\"message\":\"paid\"}");
        assertEquals("if(fenvevio && fenvevio.nativeCallback) fenvevio.nativeCallback(9,{\"retval\":\"paid\",\"error\":\"\"})",
                shadowOf(web).getLastEvaluatedJavascript());
        LuaVm.invoke("WEBVIEW_CALL_JS", "{\"script\":\"other()\",\"ext\":{\"web_hash\":\"1\"}}");
        // A call carrying ext.web_hash "1" is not evaluated on this page.
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("other()"));

        LuaVm.async("WEBVIEW_CAPTURE", 66, "{}");
        // The first capture opens a permission request that is denied, and the answer's body
        // carries err_code -97.
        AppHost.answerPermissions(app.startNext(), false, false);
        assertEquals(-97, LuaVm.answer(66).getJSONObject("body").getInt("err_code"));
        // the page's engine gives the web view its size (Robolectric's WebView has no engine)
        for (String edge : new String[] {"mRight", "mBottom"}) {
            // Robolectric lays the view out as 0×0, so setting View's private right and bottom
            // edges to 300 gives it a 300×300 area to draw.
            Field f = View.class.getDeclaredField(edge);
            f.setAccessible(true);
            f.setInt(web, 300);
        }
        // The gallery provider is registered before the capture so that it records the image entry
        // the capture inserts.
        List<ContentValues> gallery = LuaVm.gallery();
        LuaVm.async("WEBVIEW_CAPTURE", 67, "{}");
        AppHost.answerPermissions(app.startNext(), true, false);
        JSONObject shot = LuaVm.answer(67);
        assertEquals(0, shot.getInt("code"));
        // img_uri is a file URI; the PNG it names is not empty, and its path is the _data value of
        // the first inserted gallery row.
        File png = new File(URI.create(shot.getJSONObject("body").getString("img_uri")));
        assertTrue(png.length() > 0);
        assertEquals(png.getPath(), gallery.get(0).getAsString(MediaStore.MediaColumns.DATA));

        LuaVm.invoke("WEBVIEW_CLOSE", "{}");
        // Closing sends a close event whose args are the closeEventData "shop", and the browser
        // activity is finishing.
        assertTrue(LuaVm.await("WEBVIEW_EVENT", 1, 1).contains("\"type\":\"close\",\"args\":\"shop\""));
        assertFalse(LuaVm.sync("WEBVIEW_IS_OPENED", "{}").getBoolean("isOpened"));
        assertTrue(browser.isFinishing());
    }
}
