/*
 * Makes the server's msg.check answer three messages at once, with templates 901001, 902001 and
 * 900001. It then uses RedDotTest.enterGame to log in and enter a role so the SDK asks for them.
 * The test looks for each message's effect: the tip's text in a flysdk_tv_content view found among
 * the window roots, event 14 reaching the game's SDKEventReceiver, and a dialog whose web view
 * loaded the popup's URL. msg builds one message in the shape msg.check returns, with Base64
 * content, and is reused by MsgWithoutServerExTest.
 */
package cn.dallevan.ftimpl.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.Selberix.lxqw.AppHost;
import com.Selberix.lxqw.server.PlatformServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.export.SDKEventReceiver;
import cn.dallevan.ftimpl.h5.NativeWebView;

/** msg.check hands out a tip, an H5 popup and the anti-addiction command; each reaches its place. */
@RunWith(RobolectricTestRunner.class)
public class MsgKindsTest {

    /**
     * Ids derive from the template, so 901001 gives msgId m901001 and msgEntityId e901001; endTime
     * of Long.MAX_VALUE / 2 (4611686018427387903) lies far past serverTime; serverEx starts as an
     * empty object.
     */
    static JsonObject msg(int templateId, String content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("msgId", "m" + templateId);
        msg.addProperty("msgEntityId", "e" + templateId);
        msg.addProperty("templateId", templateId);
        msg.addProperty("endTime", Long.MAX_VALUE / 2);
        msg.add("serverEx", new JsonObject());
        // Content is Base64 of the JSON text's bytes in the platform default charset, with NO_WRAP
        // keeping it on one line.
        msg.addProperty("content", Base64.encodeToString(content.getBytes(), Base64.NO_WRAP));
        return msg;
    }

    /**
     * Event ids the receiver below has seen; the test polls this list through waitFor.
     */
    private final List<Integer> gameEvents = new ArrayList<>();
    private final SDKEventReceiver game = new SDKEventReceiver() {
        // A private handler with no parameters, picked up through its @Subscribe annotation for
        // event 14.
        @Subscribe(event = 14)
        private void onAntiAddictionExit() {
            gameEvents.add(14);
        }
    };

    @Test
    public void tipPopupAndCommandEachReachTheirPlace() throws Exception {
        PlatformServer server = AppHost.startServer();
        server.on("msg.check", r -> {
            JsonArray list = new JsonArray();
            list.add(msg(901001, "{\"desc\":\"Maintenance at noon\"}"));
            list.add(msg(902001, "{\"url\":\"https://h5.example/act\"}"));
            list.add(msg(900001, "{\"command\":\"antiAddictionExit\"}"));
            JsonObject data = new JsonObject();
            // serverTime is now, so each message's endTime is in the future.
            data.addProperty("serverTime", System.currentTimeMillis());
            data.add("msgs", list);
            return PlatformServer.Reply.ok(data);
        });
        // enterGame waits for the first msg.check request, so the handler has to be in place
        // before this call.
        RedDotTest.enterGame(server);

        // tipView is null until the tip shows; text turns that into an empty string, so the wait
        // keeps polling instead of failing.
        assertTrue(AppHost.waitFor(() -> text(tipView()).contains("Maintenance at noon")));
        assertTrue(AppHost.waitFor(() -> gameEvents.contains(14)));
        assertTrue(AppHost.waitFor(() -> AppHost.showingDialog() != null));
        NativeWebView page = AppHost.showingDialog().findViewById(RHelper.getId("flysdk_dialog_webview"));
        assertNotNull(page);
        assertEquals("https://h5.example/act", shadowOf(page).getLastLoadedUrl());
    }

    private static View tipView() {
        // Searches every attached window root and returns the first view with this id, or null
        // when none holds one.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(RHelper.getId("flysdk_tv_content")) != null) {
                return root.findViewById(RHelper.getId("flysdk_tv_content"));
            }
        }
        return null;
    }

    private static String text(View v) {
        // Anything that is not a TextView, null included, reads as empty.
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
    }
}
