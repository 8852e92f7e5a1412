package com.Selberix.lxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.unisdk.SDKProxy;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The last value MainActivity sent to JS under name. */
    private static String lastToJs(EgretNativeAndroid egret, String name) {
        // Each recorded call is a pair of name and value. A value may be null, which is why a
        // missing name throws instead of returning null.
        List<String[]> calls = egret.jsCalls();
        // Scanning from the end makes the newest call win: after two readFile calls, the second
        // one's value comes back.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return calls.get(i)[1];
            }
        }
        // Failing here makes a test stop at the first interface that never answered, rather than
        // comparing against null.
        throw new AssertionError("nothing sent to JS as " + name);
    }

    @Test
    public void startsPlayerLuaVmAndSdkProxy() {
        AppHost app = AppHost.startAgreed();
        // The player is expected to load the game's index page from localhost.
        assertEquals("http://localhost/Weiduan/game/index.html", app.egret().getUrl());
        // A non-zero Lua state shows FenveVio created its VM during start.
        assertNotEquals(0, FenveVio.getInstance().getLuaState());
        assertEquals("lxqw", SDKProxy.getInstance().getConfig().optString("tag"));
        File resource = new File(app.activity().getFilesDir(), "jsdata/resource/fenvevio_lua");
        assertTrue(resource.isDirectory());
        // The printed doString line must set package.path starting at the resource folder's
        // parent, which is jsdata/resource.
        assertFalse(AppHost.printed("[lua doString] package.path=\"" + resource.getParent()).isEmpty());
    }

    @Test
    public void playerIsShownOnAWideScreen() {
        // Robolectric's default screen (320x470 dp) is wider than the 0.56338 letterbox ratio
        AppHost app = AppHost.startAgreed();
        // A parent plus attachment shows the player's root layout was actually put into the
        // window.
        assertNotNull(app.egret().getRootFrameLayout().getParent());
        assertTrue(app.egret().getRootFrameLayout().isAttachedToWindow());
    }

    @Test
    public void fileInterfacesAnswerUnderTheirOwnNames() {
        AppHost app = AppHost.startAgreed();
        EgretNativeAndroid egret = app.egret();
        String jsdata = new File(app.activity().getFilesDir(), "jsdata").getPath();

        // getPath maps a JS path onto jsdata: "/save/a.txt" becomes jsdata + "/save/a.txt", and
        // the answer is reused as the real path below.
        egret.callFromJs("getPath", "/save/a.txt");
        String path = lastToJs(egret, "getPath");
        assertEquals(jsdata + "/save/a.txt", path);
        egret.callFromJs("mkdir", jsdata + "/save");
        // With base64 true the content "aGk=" is decoded before writing, so readFile without
        // base64 answers "hi".
        egret.callFromJs("writeFile", "{\"path\":\"" + path + "\",\"content\":\"aGk=\",\"base64\":true}");
        assertEquals("true", lastToJs(egret, "writeFile"));
        egret.callFromJs("fileExists", path);
        assertEquals("true", lastToJs(egret, "fileExists"));
        egret.callFromJs("readFile", "{\"path\":\"" + path + "\"}");
        assertEquals("hi", lastToJs(egret, "readFile"));
        egret.callFromJs("readFile", "{\"path\":\"" + path + "\",\"base64\":true}");
        // With base64 the bytes are encoded again; trim allows for a line end after the encoding.
        assertEquals("aGk=", lastToJs(egret, "readFile").trim());

        // outside jsdata, or not JSON
        egret.callFromJs("writeFile", "{\"path\":\"" + jsdata + "/../x.txt\",\"content\":\"x\"}");
        // A path that climbs out of jsdata with ".." is refused, so writeFile answers "false".
        assertEquals("false", lastToJs(egret, "writeFile"));
        egret.callFromJs("readFile", "{\"path\":\"" + app.activity().getFilesDir() + "/x.txt\"}");
        // A file in filesDir but outside jsdata answers null, which lastToJs returns as the
        // recorded value.
        assertNull(lastToJs(egret, "readFile"));
        egret.callFromJs("writeFile", "not json");
        assertEquals("false", lastToJs(egret, "writeFile"));
        egret.callFromJs("readFile", "{}");
        // An object without a path also answers null.
        assertNull(lastToJs(egret, "readFile"));

        // Clearing a missing file must not fail the interface.
        egret.callFromJs("clearFile", jsdata + "/save/missing.txt");
        // Clearing the directory removes the file in it, but the check below shows the directory
        // itself stays.
        egret.callFromJs("clearFile", jsdata + "/save");
        egret.callFromJs("fileExists", path);
        assertEquals("false", lastToJs(egret, "fileExists"));
        assertTrue(new File(jsdata, "save").isDirectory());
    }

    @Test
    public void exitAppJsErrorsAndBackKey() {
        AppHost app = AppHost.startAgreed();
        // The error is sent under the name "@onJSError", yet the answer is recorded as
        // "onJSError", without the "@".
        app.egret().callFromJs("@onJSError", "TypeError: x is undefined");
        assertEquals("TypeError: x is undefined", lastToJs(app.egret(), "onJSError"));
        app.egret().callFromJs("exitApp", "");
        assertTrue(app.activity().isFinishing());

        // A second, fresh start is used because exitApp has already finished the first activity.
        AppHost second = AppHost.start();
        second.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Here the back key reaches the player as an exit-game request.
        assertTrue(second.egret().isExitGameCalled());
    }

    @Test
    public void jsBridgeRoutesUnisdkEjoyAndLuaMessages() throws Exception {
        AppHost.startServer();
        AppHost app = AppHost.startInited();
        EgretNativeAndroid egret = app.egret();

        // The newest sendToJS after start is the init event. It carries succ, plus pkg_info with
        // tag lxqw and a 32-character uuid.
        JSONObject init = new JSONObject(lastToJs(egret, "sendToJS"));
        assertEquals("event", init.getString("cmd"));
        assertEquals("init", init.getString("type"));
        JSONObject params = init.getJSONObject("params");
        assertTrue(params.getBoolean("succ"));
        assertEquals("lxqw", params.getJSONObject("pkg_info").getString("tag"));
        assertEquals(32, params.getJSONObject("pkg_info").getString("uuid").length());
        // Lua is told of the init too, as a UNISDK_EVENT line with 5.
        assertFalse(AppHost.printed("[to Lua] UNISDK_EVENT 5 ").isEmpty());

        // The count taken first shows that the ejoy log cast adds no NATIVE_CALL line.
        int before = AppHost.printed("[to Lua] NATIVE_CALL").size();
        egret.callFromJs("sendToNative", "{\"module\":\"ejoy\",\"cmd\":\"cast\",\"type\":\"log\",\"params\":{\"msg\":\"hi\"}}");
        assertEquals(before, AppHost.printed("[to Lua] NATIVE_CALL").size());
        egret.callFromJs("sendToNative", "{\"module\":\"battle\",\"cmd\":\"start\"}");
        egret.callFromJs("sendToNative", "ping");
        List<String> toLua = AppHost.printed("[to Lua] NATIVE_CALL 1 ");
        // A module without a handler here, and even non-JSON text like "ping", are passed to Lua
        // unchanged, in order, as NATIVE_CALL 1.
        assertEquals("[to Lua] NATIVE_CALL 1 {\"module\":\"battle\",\"cmd\":\"start\"}", toLua.get(toLua.size() - 2));
        assertEquals("[to Lua] NATIVE_CALL 1 ping", toLua.get(toLua.size() - 1));

        // a cast hands the adapter its params: here PUSH sets a local notification's alarm
        AlarmManager alarms = (AlarmManager) app.activity().getSystemService(Context.ALARM_SERVICE);
        egret.callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"cast\",\"chl\":\"PUSH\",\"type\":\"CAST_ADD_LOCAL_NOTIFICATION\","
                + "\"params\":{\"title\":\"t\",\"content\":\"c\",\"calendar\":{\"mode\":\"delay\",\"minute\":30},\"config\":{\"notify_id\":5}}}");
        // A scheduled alarm shows the cast's delay calendar reached AlarmManager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The adapter's message string is unwrapped and sent to JS as is:
        // {"message":"{\"module\":\"battle\"}"} reaches JS as {"module":"battle"}.
        LuaCall.invoke("LUA_ADAPTER_OUTPUT", "{\"message\":\"{\\\"module\\\":\\\"battle\\\"}\"}", null);
        assertEquals("{\"module\":\"battle\"}", lastToJs(egret, "sendToJS"));
    }

    @Test
    public void ejoyLogCastWithoutParamsIsOnlyLogged() {
        EgretNativeAndroid egret = AppHost.startAgreed().egret();
        egret.callFromJs("sendToNative", "{\"module\":\"ejoy\",\"cmd\":\"cast\",\"type\":\"log\"}");
        // The ping sent after the params-less cast must be the newest NATIVE_CALL, so the bridge
        // still forwards after it.
        egret.callFromJs("sendToNative", "ping");
        List<String> toLua = AppHost.printed("[to Lua] NATIVE_CALL 1 ");
        assertEquals("[to Lua] NATIVE_CALL 1 ping", toLua.get(toLua.size() - 1));
    }

    @Test
    public void linksReachLuaAtStartAndWhenRunning() {
        String first = "com.selberix.lxqw://open?room=1";
        // The link arrives in the starting intent, before the privacy dialog is answered.
        AppHost app = AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(first)));
        AppHost.tap(AppHost.PRIVACY_AGREE);
        List<String> urls = AppHost.printed("[to Lua] APP_EVENT 0 ");
        // Lua gets the URL in an APP_EVENT 0 line, JSON-escaped with each "/" as "\/", hence the
        // replace.
        assertTrue(urls.get(urls.size() - 1).contains(first.replace("/", "\\/")));

        String second = "com.selberix.lxqw://open?room=2";
        // A link to the already running activity arrives through newIntent and also reaches Lua as
        // APP_EVENT 0.
        app.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(second)));
        urls = AppHost.printed("[to Lua] APP_EVENT 0 ");
        assertTrue(urls.get(urls.size() - 1).contains(second.replace("/", "\\/")));

        app.controller.pause().stop();
        // Stopping the activity tells Lua with APP_EVENT 1 and an empty object.
        assertFalse(AppHost.printed("[to Lua] APP_EVENT 1 {}").isEmpty());
    }
}
