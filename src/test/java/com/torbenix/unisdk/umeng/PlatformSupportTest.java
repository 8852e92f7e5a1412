/*
 * Checks SYNC_IS_PLATFORM_SUPPORT on the UMENG channel. Its support object reports whether a
 * platform is allowed, whether its app is installed in the Robolectric package manager, and
 * whether share keys exist for it.
 */
package com.torbenix.unisdk.umeng;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.LuaCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformSupportTest {

    /** What Lua gets for SYNC_IS_PLATFORM_SUPPORT on the UMENG channel. */
    private static JSONObject support(String platform) throws Exception {
        // platform is spliced into the JSON unescaped; the answer's fields sit in its "support"
        // object.
        String answer = LuaCall.sync_call("UNISDK_SYNC_CALL", "{\"channel\":\"UMENG\","
                + "\"type\":\"SYNC_IS_PLATFORM_SUPPORT\",\"platform\":\"" + platform + "\"}", null);
        return new JSONObject(answer).getJSONObject("support");
    }

    @Test
    public void supportFollowsTheInstalledAppsAndTheKeys() throws Exception {
        AppHost app = AppHost.startAgreed();
        // Only com.tencent.mm is installed, so qq_share_messenger reports not installed while its
        // keys are still present.
        app.install("com.tencent.mm");

        JSONObject timeline = support("wechat_share_timeline");
        assertTrue(timeline.getBoolean("is_support"));
        assertTrue(timeline.getBoolean("has_installed"));
        // Share keys exist for this platform.
        assertTrue(timeline.getBoolean("has_share_infos"));

        JSONObject qq = support("qq_share_messenger");
        assertFalse(qq.getBoolean("has_installed"));
        // Keys are reported independently of whether the app is installed.
        assertTrue(qq.getBoolean("has_share_infos"));

        // a name no platform takes: supported (nothing is forbidden), never installed, no keys
        JSONObject copyLink = support("fzlj");
        assertTrue(copyLink.getBoolean("is_support"));
        assertFalse(copyLink.getBoolean("has_installed"));
        assertFalse(copyLink.getBoolean("has_share_infos"));
    }
}
