/*
 * A single daemon Timer, created by start and ended by stop, serializes SdkRegistry's stat info
 * with Gson and passes the same JSON string to every listener. Listeners sit in a
 * CopyOnWriteArraySet, so one can be added while a tick runs, and a listener added twice is called
 * once.
 */
package cn.melbenex.sdk.core.stat;

import cn.melbenex.sdk.device.info.SdkRegistry;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.utils.GsonProvider;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * While started, hands the counts SdkRegistry keeps to its listeners with every low-priority send
 * (AgaConfig.DEFAULT_LOW_PRIORITY_SEND_INTERVAL).
 */
public class StatInfoUploader {
    private static final StatInfoUploader INSTANCE = new StatInfoUploader();

    private final Set<StatInfoListener> listeners = new CopyOnWriteArraySet<StatInfoListener>();
    private Timer timer;

    public static StatInfoUploader getInstance() {
        return INSTANCE;
    }

    public void addListener(StatInfoListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        // A second start while running is ignored, so only one timer ever fires.
        if (timer != null) {
            return;
        }
        long period = AgaConfig.DEFAULT_LOW_PRIORITY_SEND_INTERVAL;
        timer = new Timer("xdata-statinfo", true);
        // period is both the delay and the interval, so the first commit comes one full period
        // after start.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                String statInfo = GsonProvider.getGson().toJson(SdkRegistry.getInstance().getStatInfo());
                for (StatInfoListener listener : listeners) {
                    listener.commitStatInfo(statInfo);
                }
            }
        }, period, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            // cancel stops further ticks. A cancelled Timer cannot be scheduled again, so clearing
            // the field lets a later start build a new one.
            timer.cancel();
            timer = null;
        }
    }
}
