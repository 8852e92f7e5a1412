/*
 * Checks ASYNC_SHARE_TO_PLATFORM on the UMENG channel from two callers: JS, through
 * EgretNativeAndroid.callFromJs, and Lua, through LuaCall. Each share is expected to start the
 * target app with a send intent once permissions are granted. The answer to the caller's rpc_id
 * comes when the result arrives, through WXEntryActivity or an activity result. answer reads only
 * the last call made to JS, so it must follow right after the step that produced it.
 */
package com.torbenix.unisdk.umeng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.wxapi.WXEntryActivity;
import com.torbenix.fenvevio.LuaCall;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformTest {

    /** The params of the last async answer JS got, checked to be for rpcId. */
    private static JSONObject answer(EgretNativeAndroid egret, String rpcId) throws Exception {
        List<String[]> calls = egret.jsCalls();
        // Element 1 of the last JS call holds the message JSON that carries rpc_id and params.
        JSONObject msg = new JSONObject(calls.get(calls.size() - 1)[1]);
        assertEquals(rpcId, msg.getString("rpc_id"));
        return msg.getJSONObject("params");
    }

    private static void shareFromJs(EgretNativeAndroid egret, int rpcId, String params) {
        // rpcId goes as a JSON number; answer compares it through getString, which returns its
        // text, for example "1".
        egret.callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"async\",\"chl\":\"UMENG\","
                + "\"type\":\"ASYNC_SHARE_TO_PLATFORM\",\"rpc_id\":" + rpcId + ",\"params\":" + params + "}");
    }

    @Test
    public void shareReachesTheAppAndItsAnswerReachesTheCallId() throws Exception {
        AppHost app = AppHost.startAgreed();
        Activity activity = app.activity();
        EgretNativeAndroid egret = app.egret();
        app.install("com.tencent.mm");
        app.install("com.tencent.mobileqq");

        // Weibo is not on the device
        shareFromJs(egret, 1, "{\"platform\":\"sina_share_weibo\",\"title\":\"t\"}");
        // Its app is not installed, so the share answers 10005 at once, with no permission step.
        assertEquals(10005, answer(egret, "1").getInt("code"));

        // a link with a title, message and image URL reaches WeChat, which answers "sent"
        String image = "https://img.example/a.png";
        shareFromJs(egret, 2, "{\"platform\":\"wechat_share_messenger\",\"title\":\"Come\","
                + "\"message\":\"Play\",\"content_url\":\"https://game.example/j\","
                + "\"media\":[{\"type\":\"image_url\",\"data\":\"" + image + "\"}]}");
        // Granting the requested permissions lets the share go on to start the target app.
        assertTrue(app.allowPermissions());
        Intent sent = app.started("com.tencent.mm").intent;
        assertEquals("Come", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // message and content_url are joined with a single space into the text.
        assertEquals("Play https://game.example/j", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Building WXEntryActivity with errcode 0 delivers the target app's answer; it maps to
        // code 0 with an empty body.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup();
        JSONObject done = answer(egret, "2");
        assertEquals(0, done.getInt("code"));
        assertEquals(0, done.getJSONObject("body").length());

        // from Lua, an image cut from the binary chunk goes to QQ; the user backs out: a cancel
        LuaCall.async_call("UNISDK_ASYNC_CALL", 3, "{\"channel\":\"UMENG\",\"type\":\"ASYNC_SHARE_TO_PLATFORM\","
                + "\"platform\":\"qq_share_messenger\",\"only_media\":true,\"message\":\"m\","
                + "\"media\":[{\"type\":\"image_chunk\",\"data\":{\"index\":1,\"length\":3}}]}", new byte[] {9, 1, 2, 3, 9});
        assertTrue(app.allowPermissions());
        ShadowActivity.IntentForResult toQq = app.started("com.tencent.mobileqq");
        Uri chunk = toQq.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(chunk.getPath()).toPath()));
        // RESULT_CANCELED answers rpc_id 3 with code 5000002, at the top level and as error_code
        // in the body.
        shadowOf(activity).receiveResult(toQq.intent, Activity.RESULT_CANCELED, null);
        JSONObject cancel = answer(egret, "3");
        assertEquals(5000002, cancel.getInt("code"));
        assertEquals(5000002, cancel.getJSONObject("body").getInt("error_code"));
    }
}
