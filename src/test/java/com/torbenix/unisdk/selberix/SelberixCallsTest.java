/*
 * Asks the SELBERIX adapter questions through LuaCall. sync returns the answer of the call
 * directly, while async waits until a line for the cbid is printed and parses the last one. The
 * test checks device and channel values and the ASYNC_ALIPAY_AUTH answers. It also checks reading
 * a channel extra from a package copy into which the gpms Client has written extras.
 */
package com.torbenix.unisdk.selberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.LuaCall;
import com.torbenix.fenvevio.utils.AlipayAuthResult;
import com.torbenix.ut.device.UTDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

import cn.dallevan.gpms.sdk.Client;
import cn.dallevan.gpms.sdk.deps.Files;

/** The game asks the SELBERIX adapter, through the Lua VM's unisdk calls, what the app knows. */
@RunWith(RobolectricTestRunner.class)
public class SelberixCallsTest {

    static JSONObject sync(String type) throws Exception {
        // type is spliced into the JSON text unescaped, so it must hold no quotes.
        return new JSONObject(LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"SELBERIX\",\"type\":\"" + type + "\"}", null));
    }

    /** The adapter's answer to async call cbid, as the Lua VM gets it. */
    static JSONObject async(int cbid, String type, String params) throws Exception {
        LuaCall.async_call("UNISDK_ASYNC_CALL", cbid, "{\"channel\":\"SELBERIX\",\"type\":\"" + type + "\"," + params + "}", null);
        String prefix = "[to Lua] ASYNC_CALL " + cbid + " ";
        // waitFor polls until a line for the cbid is printed; if none comes, the assertion fails
        // instead of reading an empty list.
        assertTrue(AppHost.waitFor(() -> !AppHost.printed(prefix).isEmpty()));
        List<String> lines = AppHost.printed(prefix);
        // The last line is taken, so a cbid answered more than once gives its newest answer.
        return new JSONObject(lines.get(lines.size() - 1).substring(prefix.length()));
    }

    @Test
    public void syncAndAsyncCallsAnswerFromTheAppsData() throws Exception {
        AppHost.startServer();
        Application app = AppHost.startReady().activity().getApplication();

        assertEquals("100001", sync("SYNC_GET_CHANNELID").getString("value"));
        assertEquals("4.0.3", sync("SYNC_GET_FT_VERSION").getString("value"));
        String utdid = sync("SYNC_UTDID").getString("value");
        assertEquals(UTDevice.getUtdid(app), utdid);
        // A second call returns the same utdid.
        assertEquals(utdid, sync("SYNC_UTDID").getString("value"));
        assertTrue(sync("SYNC_GET_SUB_CHANNELID").has("value"));
        assertTrue(sync("SYNC_IS_EMULATOR").get("value") instanceof Boolean);
        assertTrue(sync("SYNC_IS_SUPPORT_ALIPAY_AUTH").getBoolean("value"));

        // no Alipay in the app: the auth answers an empty result
        assertEquals("", async(1, "ASYNC_ALIPAY_AUTH", "\"auth_info\":\"a\"").getJSONObject("body").getString("result"));
        // The V2 call answers the text of an AlipayAuthResult built with null and true.
        assertEquals(new AlipayAuthResult(null, true).toString(),
                async(2, "ASYNC_ALIPAY_AUTH_V2", "\"auth_info\":\"a\"").getJSONObject("body").getString("result"));

        // the channel extras the packaging tool wrote into the installed package
        File apk = new File(app.getCacheDir(), "installed.apk");
        // Client.write adds the extras to the copy, not to the package resource path the app was
        // started with.
        Files.copy(new File(app.getPackageResourcePath()), apk);
        Client.write(apk.getPath(), "lxqw".getBytes(), Collections.singletonMap("promo", "summer"));
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        // mResDir of the base context's mPackageInfo is set to the copy, so the app's package
        // resource path now names the copy holding the extras.
        ReflectionHelpers.setField(loadedApk, "mResDir", apk.getPath());
        JSONObject empty = async(3, "ASYNC_READ_APK_CHANNEL_EXTRA_INFO", "\"channel_extra_info_key\":\"\"");
        // An empty key answers code -1.
        assertEquals(-1, empty.getInt("code"));
        // The "promo" extra written above is read back from the copy.
        assertEquals("summer", async(4, "ASYNC_READ_APK_CHANNEL_EXTRA_INFO", "\"channel_extra_info_key\":\"promo\"")
                .getJSONObject("body").getString("result"));
    }
}
