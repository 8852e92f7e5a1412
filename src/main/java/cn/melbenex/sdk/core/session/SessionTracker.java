package cn.melbenex.sdk.core.session;

import android.os.SystemClock;

import cn.melbenex.sdk.log.AcLogManager;

import cn.dallevan.aclog.aclog.StatPriority;
import cn.dallevan.aclog.log.NGLog;

/**
 * Tracks the game's time in the foreground since the SDK started. When the game goes to the
 * background, where it may be killed, the logs still in memory are stored and what is stored is
 * sent.
 */
public class SessionTracker {
    private static final NGLog LOG = NGLog.createNGLog(SessionTracker.class.getName());

    private static boolean sForeground;
    private static long sResumedAt;
    private static long sForegroundMillis;

    /**
     * A new session, counted as in the foreground from now.
     */
    public static synchronized void start() {
        sForegroundMillis = 0;
        sForeground = false;
        resume();
    }

    public static synchronized void resume() {
        if (!sForeground) {
            sForeground = true;
            sResumedAt = SystemClock.elapsedRealtime();
        }
    }

    public static synchronized void pause() {
        if (sForeground) {
            sForeground = false;
            sForegroundMillis += SystemClock.elapsedRealtime() - sResumedAt;
        }
        LOG.d("session paused, foreground " + sForegroundMillis + " ms");
        AcLogManager.persist();
        AcLogManager.uploadAsync(StatPriority.STAT_PRIORITY_HIGH);
        AcLogManager.uploadAsync(StatPriority.STAT_PRIORITY_LOW);
    }
}
