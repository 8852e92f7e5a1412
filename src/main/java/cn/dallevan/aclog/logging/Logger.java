/*
 * Provides leveled Android logging whose threshold comes from a static, lock-guarded map of logger
 * names or name prefixes to level names. putConfig or loadConfigFile fills the map, and getLogger
 * resolves a name by exact match or else by the longest matching prefix. getLogger returns one of
 * seven shared Logger instances, one per level, each created lazily by its holder class. The
 * logging methods drop a message below the instance's threshold, otherwise format it and tag it
 * with the caller's class, method and line. A Logger keeps the level it was created with, so
 * configuration must be loaded before getLogger to take effect.
 */
package cn.dallevan.aclog.logging;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * NG Log Utility
 * Log Config is static, configurable.
 * Thread-safe.
 */
public class Logger {
    /**
     * Thresholds are compared only by order in isLoggable and isDebugEnabled, so NONE at 255 sits
     * above FATAL at 32 and rejects every call.
     */
    private static final int LEVEL_UNSET = 0;
    private static final int LEVEL_TRACE = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_INFO = 4;
    private static final int LEVEL_WARN = 8;
    private static final int LEVEL_ERROR = 16;
    private static final int LEVEL_FATAL = 32;
    private static final int LEVEL_NONE = 255;

    /**
     * Used only for the constructor's own message; the logging methods tag with callerTag instead.
     */
    private static final String TAG = "NGLog";

    /**
     * Config values are matched against these names; getLogger upper-cases the value first, so a
     * configured "warn" resolves to WARN there.
     */
    private static final String LEVEL_NAME_TRACE = "TRACE";
    private static final String LEVEL_NAME_DEBUG = "DEBUG";
    private static final String LEVEL_NAME_INFO = "INFO";
    private static final String LEVEL_NAME_WARN = "WARN";
    private static final String LEVEL_NAME_ERROR = "ERROR";
    private static final String LEVEL_NAME_FATAL = "FATAL";
    private static final String LEVEL_NAME_NONE = "NO_LOG";

    // config
    private int level;

    /*
     Configuration map: logger name (or name prefix) to level name.
     */
    private static final Map<String, String> configMap = new HashMap<>();

    /**
     * Each holder class calls this once, so one instance exists per level that has been requested;
     * the threshold never changes afterwards.
     */
    protected Logger(int v) {
        this.level = v;
        Log.d(TAG, "new NGLog level=" + v);
    }


    /**
     * An absent, empty or unrecognised entry gives the NONE logger, which drops everything.
     * Example: with config "cn.dallevan"="warn", the name "cn.dallevan.aclog.X" finds "warn",
     * which is upper-cased to WARN, so the shared WARN instance is returned; its info calls are
     * dropped and its warn calls are logged. Names that resolve to the same level share one
     * object.
     */
    public static Logger getLogger(String name) {
        String entry = lookupConfigEntry(name);
        Logger logger = NoLogHolder.instance;
        if (!TextUtils.isEmpty(entry)) {
            String t = entry.toUpperCase();
            if (t.equals(LEVEL_NAME_TRACE))
                logger = TraceHolder.instance;
            else if (t.equals(LEVEL_NAME_DEBUG))
                logger = DebugHolder.instance;
            else if (t.equals(LEVEL_NAME_INFO))
                logger = InfoHolder.instance;
            else if (t.equals(LEVEL_NAME_WARN))
                logger = WarnHolder.instance;
            else if (t.equals(LEVEL_NAME_ERROR))
                logger = ErrorHolder.instance;
            else if (t.equals(LEVEL_NAME_FATAL))
                logger = FatalHolder.instance;
            else
                logger = NoLogHolder.instance;
        }
        return logger;
    }

    /**
     * Maps a threshold back to its name; UNSET also gives TRACE, and any other value gives the
     * empty string.
     */
    private static String levelName(int level) {
        String nameString = "";
        if (level == LEVEL_UNSET || level == LEVEL_TRACE)
            nameString = LEVEL_NAME_TRACE;
        else if (level == LEVEL_DEBUG)
            nameString = LEVEL_NAME_DEBUG;
        else if (level == LEVEL_INFO)
            nameString = LEVEL_NAME_INFO;
        else if (level == LEVEL_WARN)
            nameString = LEVEL_NAME_WARN;
        else if (level == LEVEL_ERROR)
            nameString = LEVEL_NAME_ERROR;
        else if (level == LEVEL_FATAL)
            nameString = LEVEL_NAME_FATAL;
        else if (level == LEVEL_NONE)
            nameString = LEVEL_NAME_NONE;

        return nameString;
    }

    /**
     * Adds every entry of the given map whose trimmed key and value are non-empty to the config.
     *
     * @param config
     * @return false if the map is null or empty
     */
    public static boolean putConfig(Map<String, String> config) {
        // True is returned for any non-empty map, even if every entry is skipped. A repeated key
        // overwrites the earlier value.
        if (config != null && !config.isEmpty()) {
            for (Map.Entry<String, String> entry : config.entrySet()) {
                // Keys and values must be non-null, because they are trimmed before the emptiness
                // check.
                String key = entry.getKey().trim();
                String value = entry.getValue().trim();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    // The lock is taken once per entry, so a concurrent lookup can see only part
                    // of the batch.
                    synchronized (configMap) {
                        configMap.put(key, value);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Example: an INFO logger (4) passes WARN (8) and ERROR (16) but rejects DEBUG (2); the NONE
     * logger (255) rejects every level.
     */
    private boolean isLoggable(int level) {
        return level >= this.level;
    }

    /**
     * @param name
     * @return level == DEBUG || level == TRACE
     */
    public static boolean isDebugEnabledFor(String name) {
        // The entry is compared as stored, without upper-casing, so only exact "DEBUG" or "TRACE"
        // count; a name with no config gives false.
        String entry = lookupConfigEntry(name);
        return LEVEL_NAME_DEBUG.equals(entry) || LEVEL_NAME_TRACE.equals(entry);
    }

    private String callerTag() {
        // The fixed index takes the frame of whoever called the public logging method, so it holds
        // only when callerTag is called directly from that method; an extra wrapper frame in
        // between would shift the tag to the wrong frame.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[4];
        String className = stack.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + stack.getMethodName() + "#" + stack.getLineNumber();
    }

    /**
     * load config file to configMap; each line is key=value, lines starting with # are comments
     *
     * @param file
     * @return
     */
    public static boolean loadConfigFile(String file) {
        // An empty path, a missing path or a directory returns false without touching the map.
        if (TextUtils.isEmpty(file))
            return false;
        File f = new File(file);
        if (!f.exists() || !f.isFile())
            return false;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // comment
                if (line.startsWith("#"))
                    continue;
                // The split is on the first '=', so "a=b=c" gives key "a" and value "b=c". Blank
                // lines have no '=' and are skipped, and "=x" is skipped because its key is empty.
                int posSpliter = line.indexOf('=');
                if (posSpliter == -1)
                    continue;
                String key = line.substring(0, posSpliter).trim();
                String value = line.substring(posSpliter + 1).trim();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    synchronized (configMap) {
                        configMap.put(key, value);
                    }
                }
            }
            // True only after the whole file has been read.
            return true;
        } catch (Exception e) {
            // Any read failure returns false, but entries read before it stay in configMap.
            e.printStackTrace();
        } finally {
            // Runs on both the success and the failure path, so the file handle is released either
            // way.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Case-sensitive inverse of levelName; a null or unknown name gives -1.
     */
    private static int parseLevel(String levelName) {
        int level = -1;
        if (LEVEL_NAME_TRACE.equals(levelName))
            level = LEVEL_TRACE;
        else if (LEVEL_NAME_DEBUG.equals(levelName))
            level = LEVEL_DEBUG;
        else if (LEVEL_NAME_INFO.equals(levelName))
            level = LEVEL_INFO;
        else if (LEVEL_NAME_WARN.equals(levelName))
            level = LEVEL_WARN;
        else if (LEVEL_NAME_ERROR.equals(levelName))
            level = LEVEL_ERROR;
        else if (LEVEL_NAME_FATAL.equals(levelName))
            level = LEVEL_FATAL;
        else if (LEVEL_NAME_NONE.equals(levelName))
            level = LEVEL_NONE;
        return level;
    }

    /**
     * get the value by exactly matching the key, else the first entry whose key is a prefix of it
     *
     * @param key
     * @return
     */
    private static String findConfigValue(String key) {
        // When there is no exact hit, the first key that is a prefix wins, in HashMap iteration
        // order, which is unspecified. With overlapping prefixes, the result therefore need not be
        // the most specific one, unlike lookupConfigEntry.
        synchronized (configMap) {
            String entry = configMap.get(key);
            if (TextUtils.isEmpty(entry)) {
                for (Map.Entry<String, String> item : configMap.entrySet()) {
                    if (key.startsWith(item.getKey())) {
                        entry = item.getValue();
                        break;
                    }
                }
            }
            return entry;
        }
    }

    /**
     * get the value by exactly matching the key, else the value of the longest key that is a prefix of it
     *
     * @param key
     * @return
     */
    private static String lookupConfigEntry(String key) {
        // Example: with "cn.dallevan"=INFO and "cn.dallevan.aclog"=DEBUG, the name
        // "cn.dallevan.aclog.logging.Logger" resolves to DEBUG. The name must be non-null whenever
        // the map has entries.
        String keyMax = "";
        synchronized (configMap) {
            String entry = configMap.get(key);
            if (TextUtils.isEmpty(entry)) {
                for (Map.Entry<String, String> item : configMap.entrySet()) {
                    final String k = item.getKey();
                    // Matching is by raw string prefix, not by package boundary, so a key "cn.dal"
                    // also matches "cn.dallevan...". Stored keys are never empty, so any matching
                    // key is longer than the initial empty keyMax.
                    if (key.startsWith(k) && k.length() > keyMax.length()) {
                        keyMax = k;
                        entry = item.getValue();
                    }
                }
            }
            // Null when neither an exact key nor any prefix matches.
            return entry;
        }
    }

    /**
     * format message with arguments
     *
     * @param msg
     * @param args
     * @return
     */
    private String formatMessage(String msg, Object... args) {
        if (msg == null)
            return "";
        // Without arguments the text is returned unformatted, so a literal '%' in a plain message
        // is safe.
        if (args == null || args.length <= 0)
            return msg;
        try {
            // A template that does not fit its arguments prints the exception and falls back to
            // the raw template.
            msg = String.format(msg, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void debug(String fstr, Object... args) {
        // The tag and the message are built only after the level check, so dropped messages cost
        // no stack walk and no formatting.
        if (isLoggable(LEVEL_DEBUG)) {
            String m = formatMessage(fstr, args);
            Log.d(callerTag(), m);
        }
    }

    public void warnThrowable(Throwable e) {
        if (isLoggable(LEVEL_WARN)) {
            Log.w(callerTag(), "Throwable:", e);
        }
    }

    public boolean isDebugEnabled() {
        // True for the TRACE and DEBUG instances only, the same set for which
        // isLoggable(LEVEL_DEBUG) passes.
        return this.level <= LEVEL_DEBUG;
    }

    public String getStackTraceString() {
        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        // The current thread's trace is taken from the all-threads map; if the thread is absent,
        // the result is the empty string.
        StackTraceElement[] stacks = traces.get(Thread.currentThread());
        String logStr = "";
        if (stacks == null)
            return logStr;

        int pos = 0;
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement s : stacks) {
            // Positions 0 to 3 are skipped; each remaining frame becomes an "at ..." line ending
            // in a newline.
            if (pos >= 4) {
                sb.append("at ");
                sb.append(s.toString());
                sb.append('\n');
            }
            pos++;
        }
        logStr = sb.toString();
        return logStr;
    }


    public void info(String fstr, Object... args) {
        if (isLoggable(LEVEL_INFO)) {
            String m = formatMessage(fstr, args);
            Log.i(callerTag(), m);
        }
    }


    public void errorThrowable(Throwable e) {
        if (isLoggable(LEVEL_ERROR)) {
            Log.e(callerTag(), "Throwable:", e);
        }
    }

    public void warn(String fstr, Object... args) {
        if (isLoggable(LEVEL_WARN)) {
            String m = formatMessage(fstr, args);
            Log.w(callerTag(), m);
        }
    }

    /**
     * 记录调用堆栈
     */
    public void logStackTrace(String m) {
        // Gated on DEBUG even though the output goes out through Log.v.
        if (!this.isLoggable(LEVEL_DEBUG))
            return;
        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        StackTraceElement[] stacks = traces.get(Thread.currentThread());
        if (stacks == null)
            return;

        // The tag is the full class name of the frame at index 4, so the stack must have at least
        // five frames.
        final String tag = stacks[4].getClassName();
        int pos = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("#StackTrace of : ");
        sb.append(m);
        sb.append('\n');
        for (StackTraceElement s : stacks) {
            if (pos >= 4) {
                sb.append("at ");
                sb.append(s.toString());
                sb.append('\n');
            }
            pos++;
        }
        Log.v(tag, sb.toString());
    }

    public void error(String fstr, Object... args) {
        if (isLoggable(LEVEL_ERROR)) {
            String m = formatMessage(fstr, args);
            Log.e(callerTag(), m);
        }
    }

    public void verbose(String fstr, Object... args) {
        // verbose and trace share the TRACE threshold, so only TRACE loggers emit them.
        if (isLoggable(LEVEL_TRACE)) {
            String m = formatMessage(fstr, args);
            Log.v(callerTag(), m);
        }
    }

    /**
     * Same as verbose.
     */
    public void trace(String fstr, Object... args) {
        if (isLoggable(LEVEL_TRACE)) {
            String m = formatMessage(fstr, args);
            Log.v(callerTag(), m);
        }
    }

    public void fatal(String fstr, Object... args) {
        // Passes for every instance except NONE, because FATAL is the highest real level.
        if (isLoggable(LEVEL_FATAL)) {
            String m = formatMessage(fstr, args);
            Log.e(callerTag(), m);
        }
    }

    /**
     * Default returned by getLogger when nothing matches.
     */
    private static class NoLogHolder {
        static final Logger instance = new Logger(LEVEL_NONE);
    }

    // Holder classes give lazy initialization.
    private static class TraceHolder {
        /**
         * Built on first access to instance, so the constructor's log line appears once for each
         * level actually used.
         */
        static final Logger instance = new Logger(LEVEL_TRACE);
    }

    private static class DebugHolder {
        static final Logger instance = new Logger(LEVEL_DEBUG);
    }

    private static class InfoHolder {
        static final Logger instance = new Logger(LEVEL_INFO);
    }

    private static class WarnHolder {
        static final Logger instance = new Logger(LEVEL_WARN);
    }

    private static class ErrorHolder {
        static final Logger instance = new Logger(LEVEL_ERROR);
    }

    private static class FatalHolder {
        static final Logger instance = new Logger(LEVEL_FATAL);
    }
}
