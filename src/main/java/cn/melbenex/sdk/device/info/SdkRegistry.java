package cn.melbenex.sdk.device.info;

import cn.melbenex.sdk.core.XDataSdkImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts what the log store and the uploads did this run (StatInfoUploader reports it), and beats
 * the heart of the SDK registered with it.
 */
public class SdkRegistry {
    private static final SdkRegistry INSTANCE = new SdkRegistry();

    private Timer heartbeat;
    private int uploadStart;
    private int uploadSuccess;
    private int uploadFailed;
    private int expiredCount;
    private int totalCount;

    public static SdkRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the heartbeat at the current config's heartTime; a new registration replaces the last.
     */
    public synchronized void register(final ServiceCallback callback) {
        if (heartbeat != null) {
            heartbeat.cancel();
        }
        long period = XDataSdkImpl.getInstance().getConfig().heartTime;
        heartbeat = new Timer("xdata-heartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.sendHeartbeat();
            }
        }, period, period);
    }

    public synchronized void onUploadStart() {
        uploadStart++;
    }

    public synchronized void onUploadSuccess() {
        uploadSuccess++;
    }

    public synchronized void onUploadFailed() {
        uploadFailed++;
    }

    /**
     * Logs found expired in the store when it opened.
     */
    public synchronized void recordExpiredCount(int count) {
        expiredCount = count;
    }

    /**
     * Logs in the store when it opened.
     */
    public synchronized void recordTotalCount(int count) {
        totalCount = count;
    }

    public synchronized Map<String, String> getStatInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("uploadStart", String.valueOf(uploadStart));
        info.put("uploadSuccess", String.valueOf(uploadSuccess));
        info.put("uploadFailed", String.valueOf(uploadFailed));
        info.put("expiredCount", String.valueOf(expiredCount));
        info.put("totalCount", String.valueOf(totalCount));
        return info;
    }
}
