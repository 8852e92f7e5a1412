/*
 * Writes custom logs through FTGameSdk.createCustomLogFile and reads the newest back with
 * CustomLogTest.lastLog. It checks the log's header lines and that a screen-off broadcast and then
 * a user-present broadcast switch the Foreground line to background and back to foreground.
 */
package cn.dallevan.crash;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.Selberix.lxqw.AppHost;

import cn.dallevan.export.FTGameSdk;
import com.torbenix.unisdk.crashsdk.CustomLogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {

    /** A custom log written through FTGameSdk.createCustomLogFile(tag, content); returns its text. */
    private static String customLog(Context context, String tag, String content) throws Exception {
        assertTrue(FTGameSdk.createCustomLogFile(tag, content));
        return CustomLogTest.lastLog(context, "gocrashsdk", tag);
    }

    @Test
    public void customLogsAndForegroundChangesReachTheCrashSdk() throws Exception {
        Context context = AppHost.startAgreed().activity().getApplicationContext();
        // The log starts with its type and carries the package name, network type, creation time
        // and the content on its own line.
        String log = customLog(context, "pay", "pay failed: 503");
        assertTrue(log, log.startsWith("Log type: pay\n") && log.contains("mt_pkg_name: com.Selberix.lxqw\n")
                && log.contains("\npay failed: 503\n") && log.contains("mt_net_type: ") && log.contains("mt_ctime: "));

        // the screen goes off, then the user unlocks it
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Lets the broadcast be delivered before the next log is written, so the log sees the new
        // state.
        AppHost.idle(0);
        log = customLog(context, "pay", "while off");
        assertTrue(log, log.contains("Foreground: background\n"));
        // The game was in front before the screen went off, so unlocking returns it to foreground.
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        log = customLog(context, "pay", "back");
        assertTrue(log, log.contains("Foreground: foreground\n"));
    }
}
