package cn.dallevan.base.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one task after a delay; scheduling again replaces the task waiting.
 */
public interface DelayTimer {

    void schedule(long delayMillis, Runnable task);

    void cancel();

    /**
     * On a timer thread of its own.
     */
    class DefaultImpl implements DelayTimer {
        private Timer timer;

        @Override
        public synchronized void schedule(long delayMillis, final Runnable task) {
            cancel();
            timer = new Timer("DelayTimer", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, delayMillis);
        }

        @Override
        public synchronized void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
