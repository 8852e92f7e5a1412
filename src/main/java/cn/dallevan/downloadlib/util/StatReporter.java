/*
 * A single shared instance keeps figures as a map from key to a map from name to value, plus one
 * start time per key. Every method locks the instance, so records, reads and copies see one
 * consistent state. record creates a key's map on first use, and the two fill methods copy figures
 * out to the caller.
 */
package cn.dallevan.downloadlib.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The download figures, kept per task (by key) and by name; some are added up, others replaced.
 * init names the app they are gathered for.
 */
public class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();

    private final Map<String, Map<String, Long>> stats = new HashMap<String, Map<String, Long>>();
    private final Map<String, Long> startTimes = new HashMap<String, Long>();
    private String appName;
    private String appVersion;
    private String partnerId;

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Only sets the app fields; release clears the figures and start times but leaves these as
     * they were.
     */
    public synchronized void init(String name, String version, String partner) {
        appName = name;
        appVersion = version;
        partnerId = partner;
    }

    public synchronized void release() {
        stats.clear();
        startTimes.clear();
    }

    /**
     * Starts the clock getElapsedTime reads for this key.
     */
    public synchronized void start(String key) {
        startTimes.put(key, System.currentTimeMillis());
    }

    /**
     * A key never started gives 0; otherwise this is the milliseconds since the most recent start
     * for that key.
     */
    public synchronized long getElapsedTime(String key) {
        Long start = startTimes.get(key);
        return start == null ? 0L : System.currentTimeMillis() - start;
    }

    /**
     * With add true an existing value is summed, so recording 5 then 3 leaves 8; with add false,
     * or on a name's first record, the value replaces it, so 5 then 3 leaves 3.
     */
    public synchronized void record(String key, String name, long value, boolean add) {
        Map<String, Long> task = stats.get(key);
        if (task == null) {
            task = new HashMap<String, Long>();
            stats.put(key, task);
        }
        Long old = task.get(name);
        task.put(name, add && old != null ? old + value : value);
    }

    /**
     * The caller's map is left untouched when the key has no figures.
     */
    public synchronized void fillTaskStat(String key, Map map) {
        Map<String, Long> task = stats.get(key);
        if (task != null) {
            map.putAll(task);
        }
    }

    public synchronized void fillAllStat(Map<String, Map<String, Long>> all) {
        // Each key's map is copied, so changing the result can't change the held figures; keys
        // already in all are overwritten.
        for (Map.Entry<String, Map<String, Long>> entry : stats.entrySet()) {
            all.put(entry.getKey(), new HashMap<String, Long>(entry.getValue()));
        }
    }
}
