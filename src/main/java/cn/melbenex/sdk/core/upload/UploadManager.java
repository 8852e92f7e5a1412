package cn.melbenex.sdk.core.upload;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Whether logs may be sent now. HttpUploader refuses an upload while reporting is off, so the logs
 * stay stored.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    private final Set<UploadStateListener> listeners = new CopyOnWriteArraySet<UploadStateListener>();
    private volatile boolean enabled = true;

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(UploadStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts over with reporting on (state 0) and tells the listeners.
     */
    public void reset() {
        enabled = true;
        for (UploadStateListener listener : listeners) {
            listener.setReportState(0);
        }
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Reporting stays off and the listeners are dropped until the next addListener and reset.
     */
    public void shutdown() {
        enabled = false;
        listeners.clear();
    }
}
