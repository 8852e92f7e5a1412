/*
 * Checks the bridge commands a page sends, each against the effect it must have in the SDK or on
 * the device. One test runs through them in order on a single mall page, using H5BridgeTest's
 * openMall, page and prompt. Earlier steps set up later checks: set_player_info gives the role
 * that msg_role_info_get reads, and the real-name update is read back through user info. The
 * server's windows.config.check reply defines an activity window whose tab has bizId b1, which
 * msg_get_page_state asks about. Near the end the mall page closes itself, and the page events
 * recorded in WebPageTest are compared.
 */
package cn.dallevan.ftimpl.h5;

import static cn.dallevan.ftimpl.h5.H5BridgeTest.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.ftimpl.actwindow.widget.ActWebView;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.operation.WebPageTest;
import cn.dallevan.stat.aclog.AcLogManager;

/** The page's other bridge commands: role/env/device info, other apps, stats, real name, page state, logout, exit, close. */
@RunWith(RobolectricTestRunner.class)
public class H5CommandsTest {

    @Test
    public void commandsReachTheirEffects() throws Exception {
        // One webview window with one item; its bizId b1 is the key the page-state prompt asks
        // about.
        PlatformServer server = AppHost.startServer().on("windows.config.check", r -> PlatformServer.Reply.ok((JsonObject) JsonParser.parseString(
                "{\"actWindows\":[{\"type\":\"webview\",\"name\":\"w\",\"items\":[{\"type\":\"webview\",\"name\":\"sign\","
                + "\"tabTitle\":\"Sign\",\"bizId\":\"b1\",\"url\":\"https://h5.example/act\"}]}]}")));
        AppHost app = AppHost.startLoggedIn(server,
                "{\"mallUrl\":\"https://h5.example/mall\",\"urlWriteList\":\"[\\\"h5.example\\\"]\"}");
        // createRole gives the SDK role r1, which msg_role_info_get later returns as roleId.
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"set_player_info\",\"chl\":\"SELBERIX\","
                + "\"type\":\"createRole\",\"params\":{\"player_id\":\"r1\",\"player_name\":\"Ann\",\"server_id\":\"s7\"}}");
        // A new receiver is set on WebPageTest before the mall opens; the last assert reads
        // WebPageTest.pageEvents.
        WebPageTest.receiver = new WebPageTest.PageReceiver();
        ActivityController<ProxyActivity> mall = H5BridgeTest.openMall(app);
        WebView page = H5BridgeTest.page(mall.get());

        assertEquals("r1", data(prompt(page, "{\"method\":\"msg_role_info_get\",\"callbackId\":1}", 1)).getString("roleId"));
        // The utdid is asked for by key, then compared with the one in device info, so both
        // commands read one value.
        String utdid = data(prompt(page, "{\"method\":\"msg_env_parameter_get\",\"callbackId\":2,\"params\":{\"key\":\"utdid\"}}", 2)).getString("utdid");
        assertEquals(utdid, data(prompt(page, "{\"method\":\"msg_device_info_get\",\"callbackId\":3}", 3)).getString("utdid"));
        // A non-empty value, so the equality above is not met by two empty strings.
        assertTrue(utdid.length() > 0);

        // an app on the device is found and opened
        ComponentName other = new ComponentName("demo.other", "demo.other.Main");
        // An activity with a MAIN/LAUNCHER filter is registered so the package manager finds
        // demo.other and can resolve a launch intent for it.
        ShadowPackageManager pm = shadowOf(app.activity().getPackageManager());
        pm.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(other, launcher);
        // The error code of the answer says whether the package was found.
        assertEquals(JsonResponse.CODE_SUCCESS, code(prompt(page, "{\"method\":\"msg_check_app_installed\",\"callbackId\":4,\"params\":{\"pkgName\":\"demo.other\"}}", 4)));
        prompt(page, "{\"method\":\"msg_open_app_by_pgk_name\",\"callbackId\":5,\"params\":{\"pkgName\":\"demo.other\"}}", 5);
        // Opening by package name starts the launcher activity that was registered above.
        assertEquals(other, shadowOf(app.activity().getApplication()).getNextStartedActivity().getComponent());
        // a download link goes to the browser the player picks
        prompt(page, "{\"method\":\"msg_download_apk_by_other_app\",\"callbackId\":14,\"params\":{\"url\":\"https://h5.example/a.apk\"}}", 14);
        Intent chooser = shadowOf(app.activity().getApplication()).getNextStartedActivity();
        // The page's URL is wrapped in a chooser; the VIEW intent inside EXTRA_INTENT carries the
        // download link.
        assertEquals("https://h5.example/a.apk", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // a stat the page reports is stored with its ext
        prompt(page, "{\"method\":\"msg_stat_report\",\"callbackId\":6,\"params\":{\"bizType\":3,\"bizId\":424242,\"ext\":{\"k\":\"v\"}}}", 6);
        // Writes out the pending stat records so fetch can read them.
        AcLogManager.triggerPersist();
        String rows = AcLogManager.getPersist().fetch(System.currentTimeMillis() + 1, 2).toString();
        // bizId was sent as the number 424242 and is stored as the string "424242", next to the
        // ext map.
        assertTrue(rows, rows.contains("\"bizId\":\"424242\"") && rows.contains("\"k\":\"v\""));

        // the page's real-name update is what user info then reads
        prompt(page, "{\"method\":\"msg_update_real_name_info\",\"callbackId\":7,\"params\":{\"realNameStatus\":1,\"adult\":1,\"antiAddictionStatus\":2}}", 7);
        JSONObject realName = data(prompt(page, "{\"method\":\"msg_user_info_get\",\"callbackId\":8}", 8)).getJSONObject("realNameInfo");
        // The page's adult field comes back as adultStatus, and the other two fields keep their
        // names and values.
        assertEquals("{\"realNameStatus\":1,\"adultStatus\":1,\"antiAddictionStatus\":2}", realName.toString());

        // page state: a tab of the activity window knows whether it is the one shown; other pages know none
        String state = "{\"method\":\"msg_get_page_state\",\"callbackId\":9,\"params\":{\"bizId\":\"b1\"}}";
        // The mall page is not a tab of an activity window, so page state answers the fail code.
        assertEquals(JsonResponse.CODE_FAIL, code(prompt(page, state, 9)));
        FTGameSdk.call("showActivityPage", app.activity(), new SDKParams());
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null));
        WebView tab = find(AppHost.showingDialog().getWindow().getDecorView());
        // The same message sent from the shown tab answers visible.
        assertEquals("visible", data(prompt(tab, state, 9)).getString("state"));
        // Dismissed so the next steps run with no dialog on top.
        AppHost.showingDialog().dismiss();

        // Logout gets no callback on the page (-1); it shows as a logout event to the game.
        prompt(page, "{\"method\":\"msg_sdk_logout\",\"callbackId\":10}", -1);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("logout") != null));
        // Exit, like logout, is checked only by its event to the game.
        prompt(page, "{\"method\":\"msg_sdk_exit\",\"callbackId\":11}", -1);
        assertTrue(AppHost.waitFor(() -> app.lastEvent("exit") != null));

        // a payment in the mall rides on the page-state event when the page closes itself
        prompt(page, "{\"method\":\"msg_pay_success_in_mall\",\"callbackId\":12}", -1);
        // The close command finishes the proxy activity; the page-state event is sent only when it
        // is destroyed.
        prompt(page, "{\"method\":\"msg_reward_webview_close\",\"callbackId\":13}", -1);
        assertTrue(mall.get().isFinishing());
        mall.destroy();
        // One mall event with 2 and true; true reflects the earlier msg_pay_success_in_mall.
        assertEquals("[mall 2 true]", WebPageTest.pageEvents.toString());
    }

    /** The web page inside the activity window's tab. */
    private static WebView find(View v) {
        // Only the WebView whose parent is an ActWebView counts, which skips any other WebView in
        // the dialog.
        if (v instanceof WebView && v.getParent() instanceof ActWebView) {
            return (WebView) v;
        }
        // Depth first, returning the first match; a view that is not a ViewGroup fails the
        // condition at once and has no children to search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        // Null when the subtree holds no tab WebView.
        return null;
    }

    /**
     * Successful answers put their payload under data.
     */
    private static JSONObject data(JSONObject answer) throws Exception {
        return answer.getJSONObject("data");
    }

    /**
     * Bridge answers carry their result code under error.code.
     */
    private static int code(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getInt("code");
    }
}
