package cn.dallevan.aclog.aclog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * 统计定时器：按各 AbstractStat 给出的间隔定时持久化(flush)和上报(send)。
 * The timers run on one background thread. Each interval is read again before each wait, and is
 * never shorter than the AbstractStat minimum.
 */
public class StatService {
    private static HandlerThread sThread;
    private static Handler sHandler;

    public static synchronized void startStat(Context context) {
        if (sHandler != null) {
            return;
        }
        sThread = new HandlerThread("ac-stat");
        sThread.start();
        sHandler = new Handler(sThread.getLooper());
    }

    /**
     * Starts the flush, high priority and low priority timers of stat. Ignored before startStat.
     */
    public static synchronized void registerStat(AbstractStat stat) {
        if (sHandler == null || stat == null) {
            return;
        }
        new StatTimer(sHandler, stat, StatTimer.FLUSH).schedule();
        new StatTimer(sHandler, stat, StatPriority.STAT_PRIORITY_HIGH).schedule();
        new StatTimer(sHandler, stat, StatPriority.STAT_PRIORITY_LOW).schedule();
    }

    /**
     * Stops every timer; a later startStat and registerStat start them again.
     */
    public static synchronized void stopStat() {
        if (sHandler == null) {
            return;
        }
        sHandler.removeCallbacksAndMessages(null);
        sThread.quit();
        sHandler = null;
        sThread = null;
    }

    private static class StatTimer implements Runnable {
        static final int FLUSH = 0;

        private final Handler handler;
        private final AbstractStat stat;
        private final int what;

        StatTimer(Handler handler, AbstractStat stat, int what) {
            this.handler = handler;
            this.stat = stat;
            this.what = what;
        }

        void schedule() {
            int interval;
            if (what == FLUSH) {
                interval = Math.max(stat.logFlushInterval(), AbstractStat.MIN_LOG_FLUSH_INTERVAL);
            } else if (what == StatPriority.STAT_PRIORITY_HIGH) {
                interval = Math.max(stat.highPrioritySendInterval(), AbstractStat.MIN_HIGH_PRIORITY_SEND_INTERVAL);
            } else {
                interval = Math.max(stat.lowPrioritySendInterval(), AbstractStat.MIN_LOW_PRIORITY_SEND_INTERVAL);
            }
            handler.postDelayed(this, interval);
        }

        @Override
        public void run() {
            try {
                if (what == FLUSH) {
                    stat.flush();
                } else {
                    stat.send(what);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            schedule();
        }
    }
}
