/*
 * Drives the record, play and delete media calls through the Lua bridge under Robolectric, reading
 * each JSON reply back by its call id. Recording is first refused without RECORD_AUDIO, then
 * checked for a wrong sampling rate and a second start, and its stop reports the size of the file
 * the test itself writes. Playback gets a shadow duration so that idling the main looper runs it
 * to completion. The steps share one record directory and depend on running in this order.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.Selberix.lxqw.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuaMediaTest {

    @Test
    public void recordPlayAndDeleteVoice() throws Exception {
        Activity main = AppHost.startAgreed().activity();
        // The record directory must be the "records" folder under the app cache, and every later
        // file check relies on it.
        File dir = new File(LuaVm.sync("MEDIA_RECORD_DIR", "{}").getString("path"));
        assertEquals(new File(main.getCacheDir(), "records"), dir);

        // The permission is not granted and the request dialog is turned off, so start fails at
        // once and the following stop reports that nothing was recording.
        LuaVm.async("MEDIA_START_RECORD", 91, "{\"show_permission_request\":false}");
        assertEquals("PERMISSION_DENIED", LuaVm.answer(91).getString("code"));
        LuaVm.async("MEDIA_STOP_RECORD", 92, "{}");
        assertFalse(LuaVm.answer(92).getBoolean("was_recording"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LuaVm.async("MEDIA_START_RECORD", 93, "{\"filename\":\"v1\",\"sampling_rate\":44100}");
        // 44100 is rejected for AMR, while the 8000 used next is accepted.
        assertEquals("wrong amr sampling rate!", LuaVm.answer(93).getString("message"));
        String record = "{\"filename\":\"v1\",\"sampling_rate\":8000,\"trace_volume\":true,\"volume_trace_period\":20}";
        LuaVm.async("MEDIA_START_RECORD", 94, record);
        assertTrue(LuaVm.answer(94).getBoolean("succ"));
        // With volume tracing on, the first MEDIA_RECORD event for call 94 must arrive within the
        // await window and report volume 0.
        assertEquals("{\"volume\":0}", LuaVm.await("MEDIA_RECORD", 94, 2));
        // A second start while recording is refused with its own message instead of restarting.
        LuaVm.async("MEDIA_START_RECORD", 95, record);
        assertEquals("recorder is started", LuaVm.answer(95).getString("message"));
        // the microphone's encoder writes the voice to the recorder's file
        FileOutputStream voice = new FileOutputStream(new File(dir, "v1.amr"));
        voice.write(new byte[300]);
        voice.close();
        LuaVm.async("MEDIA_STOP_RECORD", 96, "{}");
        JSONObject stopped = LuaVm.answer(96);
        // Stop reports the size of whatever v1.amr holds, so 300 matches the 300 zero bytes
        // written above.
        assertEquals(300, stopped.getInt("filesize"));
        assertEquals("v1.amr", stopped.getString("filename"));
        assertTrue(LuaVm.last("ASYNC_CALL", 96).endsWith("(chunk 300 bytes)"));
        AppHost.idle(100);
        // After stop, call 94 gets a final {"stop":true} event and then no more: the count taken
        // after 100 ms must not grow during another 100 ms.
        int events = LuaVm.count("MEDIA_RECORD", 94);
        assertTrue(AppHost.printed("[to Lua] MEDIA_RECORD 94 ").contains("[to Lua] MEDIA_RECORD 94 {\"stop\":true}"));
        AppHost.idle(100);
        assertEquals(events, LuaVm.count("MEDIA_RECORD", 94));

        // the speaker plays it for 500 ms
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, "v1.amr").getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // The 500 ms duration is shorter than the 600 ms the looper is idled next, so playback
        // reaches its end.
        LuaVm.async("MEDIA_START_PLAY", 97, "{\"filename\":\"v1\"}");
        assertTrue(LuaVm.answer(97).getBoolean("succ"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Completion sends an empty MEDIA_PLAY event, and a later stop reports nothing playing; a
        // fresh play that is stopped at once reports it was playing.
        assertEquals("{}", LuaVm.await("MEDIA_PLAY", 97, 1));
        LuaVm.async("MEDIA_STOP_PLAY", 98, "{}");
        assertFalse(LuaVm.answer(98).getBoolean("was_playing"));
        LuaVm.async("MEDIA_START_PLAY", 99, "{\"filename\":\"v1\"}");
        assertTrue(LuaVm.answer(99).getBoolean("succ"));
        LuaVm.async("MEDIA_STOP_PLAY", 100, "{}");
        assertTrue(LuaVm.answer(100).getBoolean("was_playing"));

        // v2.amr is added so the named delete removes only v1 (count 1), and "*" then removes the
        // one file left, emptying the directory.
        new File(dir, "v2.amr").createNewFile();
        LuaVm.async("MEDIA_DELETE", 101, "{\"filename\":\"v1\"}");
        assertEquals(1, LuaVm.answer(101).getInt("deleted_count"));
        LuaVm.async("MEDIA_DELETE", 102, "{\"filename\":\"*\"}");
        assertEquals(1, LuaVm.answer(102).getInt("deleted_count"));
        assertEquals(0, dir.list().length);
    }
}
