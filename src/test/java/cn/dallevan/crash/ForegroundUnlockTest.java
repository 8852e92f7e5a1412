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

/** The game is already in the background when the screen goes off: unlocking does not bring it to the front. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundUnlockTest {

    private static String customLog(Context context, String content) throws Exception {
        assertTrue(FTGameSdk.createCustomLogFile("pay", content));
        return CustomLogTest.lastLog(context, "gocrashsdk", "pay");
    }

    @Test
    public void unlockingTheScreenLeavesAGameInTheBackgroundThere() throws Exception {
        Context context = AppHost.startAgreed().activity().getApplicationContext();
        // the player presses home
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppHost.idle(0);
        String log = customLog(context, "home");
        assertTrue(log, log.contains("Foreground: background\n"));

        // then the screen goes off and the user unlocks it
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle(0);
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppHost.idle(0);
        log = customLog(context, "unlocked");
        assertTrue(log, log.contains("Foreground: background\n"));
    }
}
