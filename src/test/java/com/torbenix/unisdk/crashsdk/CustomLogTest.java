/*
 * Checks the custom logs the crash SDK writes, both for casts Lua sends to the CRASH_SDK channel
 * and for errors reported through EjoyCrash. The casts run in order: init with a channel id,
 * header fields, cached info and user data, then creation of a log. lastLog picks the log of a
 * type whose name sorts last under files/crashsdk/logs and returns its text. The assertions look
 * for header lines, the stack and the message section in that text.
 */
package com.torbenix.unisdk.crashsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.EjoyCrash;
import com.torbenix.fenvevio.LuaCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CustomLogTest {

    /** Lua's UNISDK_CAST to the CRASH_SDK adapter. */
    private static void cast(String type, String fields) {
        // fields is spliced into the JSON as it is, so it must already be quoted key/value pairs
        // separated by commas.
        LuaCall.invoke("UNISDK_CAST", "{\"channel\":\"CRASH_SDK\",\"type\":\"" + type + "\"," + fields + "}", null);
        AppHost.idle(0);
    }

    /** The text of the newest log of this type the crash SDK keeps under files/dir/logs. */
    public static String lastLog(Context context, String dir, String type) throws Exception {
        // Names are sorted and scanned from the end, so the log whose name sorts last is taken as
        // the newest.
        String[] names = new File(context.getFilesDir(), dir + "/logs").list();
        Arrays.sort(names);
        for (int i = names.length - 1; i >= 0; i--) {
            // For type "lua" a name must end in "_lua.log".
            if (names[i].endsWith("_" + type + ".log")) {
                return new String(Files.readAllBytes(new File(context.getFilesDir(), dir + "/logs/" + names[i]).toPath()), "UTF-8");
            }
        }
        throw new AssertionError("no " + type + " log in " + Arrays.toString(names));
    }

    @Test
    public void customLogsHoldTheHeaderTheCachedInfoAndTheStack() throws Exception {
        Context app = AppHost.startAgreed().activity().getApplicationContext();
        cast("CAST_INIT_CRASH_SDK", "\"channel_id\":\"ch9\"");
        cast("CAST_ADD_HEADER_INFO", "\"key\":\"wk_scene\",\"value\":\"boss\"");
        cast("CAST_ADD_HEADER_INFO", "\"key\":\"wk_empty\",\"value\":\"\"");
        cast("CAST_ADD_CACHED_INFO", "\"key\":\"enter\",\"value\":\"map2\"");
        cast("CAST_CRASH_SDK_UPDATE_DATA", "\"uid\":\"u42\"");
        cast("CAST_CREATE_CUSTOM_LOG", "\"stackTrace\":\"main.lua:12: in fight\",\"logType\":\"lua\",\"logLevel\":\"ERROR\","
                + "\"errMsg\":\"attempt to index nil\",\"stackHash\":\"h1\",\"extra\":\"{}\"");

        String log = lastLog(app, "crashsdk", "lua");
        // wk_game_id 1001 is not set by any cast here, and logLevel "ERROR" is written in lower
        // case.
        assertTrue(log, log.contains("wk_game_id: 1001\n") && log.contains("wk_channel_id: ch9\n") && log.contains("wk_scene: boss\n")
                && log.contains("stackHash: h1\n") && log.contains("wk_log_level: error\n"));
        assertFalse(log, log.contains("wk_empty"));
        assertTrue(log, log.contains("Back traces starts.\nmain.lua:12: in fight\n") && log.contains("msg:\nattempt to index nil\n"));
        // Cached info is written as key, hyphen, value, and the user id line ends in CRLF, unlike
        // the other header lines.
        assertTrue(log, log.contains("user_action:\nenter-map2\n") && log.contains("wk_user_id: u42\r\n"));

        // a script error the VM reports: the first line of a lua trace is its message
        EjoyCrash.reportError("lua", "bad argument #1\nmain.lua:30: in hit", "{}");
        log = lastLog(app, "crashsdk", "lua");
        // For a lua trace, the first line becomes the msg section and the following lines remain
        // in the trace.
        assertTrue(log, log.contains("msg:\nbad argument #1\n") && log.contains("main.lua:30: in hit\n"));
        // a csharp trace starts with its level, then its message
        EjoyCrash.reportError("csharp", "Fatal\nNullReferenceException: hero\n  at Hero.Update ()", "{}");
        log = lastLog(app, "crashsdk", "csharp");
        // For a csharp trace, the first line is the level, written in lower case, and the second
        // line is the message.
        assertTrue(log, log.contains("wk_log_level: fatal\n") && log.contains("msg:\nNullReferenceException: hero\n"));
    }
}
