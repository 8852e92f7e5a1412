// Stand-in for the crash SDK's entry class (com.uc.crashsdk.export.CrashApi), which is not served;
// its native part cannot run here. It does the library's Java work:
// - createInstance reads how the last run ended from files/<dir>/state and, with Java logs on,
//   installs an uncaught-exception handler;
// - an uncaught exception writes a crash log (header, thread and stack, cached infos) into
//   files/<dir>/logs, records the crash in the state and in the crash counts, tells the client and
//   hands the exception on, once, to the handler it replaced;
// - generateCustomLog writes a custom log the same way; reportCrashStats hands the kept counts to
//   the client;
// - uploadCrashLogs posts the logs to the collector the system property "crashsdk.collector" names;
//   with none named nothing is sent and the logs stay.
// The state file is one line "<running|crash|exit> <foreground|background|unknown>".
// Kinds (the flags of createCachedInfo and registerInfoCallback): bit 1 Java crash logs, bit 16
// custom logs. Exit types: 1 normal (or no earlier run), 2/3/4 crash caught in the foreground,
// background or before the app said, 5/6 the run ended unseen in the foreground/background.
// Crash counts: 2 foreground crashes, 3 Java foreground crashes, 4 Java background crashes.
package com.uc.crashsdk.export;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Records how each run ends, writes crash and custom logs to files, and keeps crash counts, all
 * under the one instance's lock, while calls out to the client run outside it. The previous run's
 * exit type is read once from the state file before the constructor overwrites that file with
 * "running"; setForeground, onExit and an uncaught exception rewrite it afterwards. Log names
 * begin with the app id, the time in milliseconds and a sequence number, and once the log folder
 * holds more files than mMaxBuiltinLogFilesCount, the names that sort first are deleted. Uploading
 * stops at the first failed request, and a log file is deleted only after a 2xx response.
 */
public class CrashApi {
    private static final String TAG = "crashsdk";
    private static final int KIND_JAVA = 1;
    private static final int KIND_CUSTOM = 16;

    private static class Cache {
        final int capacity;
        final int kinds;
        final LinkedList<String> items = new LinkedList<>();

        Cache(int capacity, int kinds) {
            this.capacity = capacity;
            this.kinds = kinds;
        }
    }

    private final CustomInfo mInfo;
    private final String mVersion;
    private final ICrashClient mClient;
    private final String mProcessName;
    private final File mLogDir;
    private final File mStateFile;
    private final File mStatsFile;
    private final int mLastExitType;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Map<String, String> mStatInfos = new LinkedHashMap<>();
    private final Map<String, Integer> mCallbacks = new LinkedHashMap<>();
    private final Map<String, Cache> mCaches = new LinkedHashMap<>();
    private Thread.UncaughtExceptionHandler mPrevious;
    private String mEnd = "running";
    private Boolean mForeground;
    private boolean mNewInstall;
    private boolean mSoLoaded;
    protected boolean mMainProcess;
    private Throwable mUncaught;
    private Throwable mPassedOn;
    private int mSeq;

    protected CrashApi(Context context, CustomInfo info, String version, ICrashClient client, String dirName, boolean enableJava) {
        mInfo = info;
        mVersion = version;
        mClient = client;
        String processName = context.getApplicationInfo().processName;
        mProcessName = processName != null ? processName : context.getPackageName();
        File dir = new File(context.getFilesDir(), dirName);
        mLogDir = new File(dir, "logs");
        mLogDir.mkdirs();
        mStateFile = new File(dir, "state");
        mStatsFile = new File(dir, "stats");
        mLastExitType = exitType(read(mStateFile));
        writeState();
        if (enableJava) {
            mPrevious = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    onUncaught(thread, e);
                }
            });
        }
    }

    public static CrashApi createInstance(Context context, CustomInfo info, VersionInfo versionInfo, ICrashClient client,
                                          boolean enableJava, boolean enableNative, boolean enableUnexp) {
        return new CrashApi(context, info, versionInfo.mVersion + " " + versionInfo.mSubVersion, client, "crashsdk", enableJava);
    }

    private static int exitType(String state) {
        if (state == null || state.startsWith("exit")) {
            return 1;
        }
        boolean crash = state.startsWith("crash");
        if (state.endsWith("background")) {
            return crash ? 3 : 6;
        }
        if (state.endsWith("foreground")) {
            return crash ? 2 : 5;
        }
        return crash ? 4 : 5;
    }

    private String ground() {
        return mForeground == null ? "unknown" : mForeground ? "foreground" : "background";
    }

    private void writeState() {
        try {
            write(mStateFile, mEnd + " " + ground());
        } catch (IOException e) {
            Log.w(TAG, "state not kept: " + e.getMessage());
        }
    }

    private void onUncaught(Thread thread, Throwable e) {
        synchronized (this) {
            // handed back to it while it handles e (a client passing e on to a thread group that
            // ends at the default handler): only passed on
            if (e == mUncaught) {
                passOn(thread, e);
                return;
            }
        }
        try {
            synchronized (this) {
                mUncaught = e;
                mEnd = "crash";
                writeState();
                if (mInfo.mEnableStatReport) {
                    boolean background = Boolean.FALSE.equals(mForeground);
                    count(background ? 4 : 3);
                    if (!background) {
                        count(2);
                    }
                }
            }
            if (mInfo.mPrintStackInfos) {
                Log.e(TAG, "uncaught exception in " + thread.getName(), e);
            }
            StringWriter stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            File log = writeLog("java", "Thread: " + thread.getName() + "\nBack traces starts.\n" + stack + "Back traces ends.",
                    KIND_JAVA, null, true, true);
            mClient.onLogGenerated(log, "java");
        } catch (Throwable ignored) {
            // the exception below still goes on
        }
        passOn(thread, e);
    }

    /** To the handler it replaced, once for each exception. */
    private void passOn(Thread thread, Throwable e) {
        synchronized (this) {
            if (e == mPassedOn || !mInfo.mCallJavaDefaultHandler) {
                return;
            }
            mPassedOn = e;
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, e);
        } else {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        }
    }

    private void count(int key) throws IOException {
        Properties counts = counts();
        String name = String.valueOf(key);
        counts.setProperty(name, String.valueOf(Integer.parseInt(counts.getProperty(name, "0")) + 1));
        OutputStream out = new FileOutputStream(mStatsFile);
        try {
            counts.store(out, null);
        } finally {
            out.close();
        }
    }

    private Properties counts() throws IOException {
        Properties counts = new Properties();
        if (mStatsFile.exists()) {
            InputStream in = new FileInputStream(mStatsFile);
            try {
                counts.load(in);
            } finally {
                in.close();
            }
        }
        return counts;
    }

    private File writeLog(String type, CharSequence body, int kind, List<String> cacheNames, boolean header, boolean footer) throws IOException {
        StringBuilder sb = new StringBuilder();
        List<String> callbacks = new ArrayList<>();
        synchronized (this) {
            if (header) {
                sb.append("Log type: ").append(type).append('\n');
                sb.append("Version: ").append(mVersion).append('\n');
                sb.append("Process: ").append(mProcessName).append(mMainProcess ? " (main)" : "").append('\n');
                sb.append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).append('\n');
                sb.append("Foreground: ").append(ground()).append('\n');
                sb.append("Native library: ").append(mSoLoaded ? "loaded" : "not loaded").append('\n');
                if (mNewInstall) {
                    sb.append("New install: yes\n");
                }
                for (Map<String, String> infos : Arrays.asList(mStatInfos, mHeaders)) {
                    for (Map.Entry<String, String> info : infos.entrySet()) {
                        sb.append(info.getKey()).append(": ").append(info.getValue()).append('\n');
                    }
                }
            }
            sb.append(body).append('\n');
            for (Map.Entry<String, Cache> cache : mCaches.entrySet()) {
                if (cacheNames != null ? cacheNames.contains(cache.getKey()) : (cache.getValue().kinds & kind) != 0) {
                    sb.append(cache.getKey()).append('\n');
                    for (String item : cache.getValue().items) {
                        sb.append(item).append('\n');
                    }
                }
            }
            for (Map.Entry<String, Integer> callback : mCallbacks.entrySet()) {
                if (footer && (callback.getValue() & kind) != 0) {
                    callbacks.add(callback.getKey());
                }
            }
        }
        for (String callback : callbacks) {
            sb.append(mClient.onGetCallbackInfo(callback, false));
        }
        synchronized (this) {
            File log = new File(mLogDir, mInfo.mAppId + "_" + System.currentTimeMillis() + "_" + (mSeq++) + "_"
                    + type.replaceAll("[^\\w.-]", "_") + ".log");
            write(log, sb.toString());
            String[] names = mLogDir.list();
            if (mInfo.mMaxBuiltinLogFilesCount > 0 && names != null && names.length > mInfo.mMaxBuiltinLogFilesCount) {
                Arrays.sort(names);
                for (int i = 0; i < names.length - mInfo.mMaxBuiltinLogFilesCount; i++) {
                    new File(mLogDir, names[i]).delete();
                }
            }
            return log;
        }
    }

    public void generateCustomLog(CustomLogInfo info) {
        try {
            File log = writeLog(info.mLogType, info.mData, KIND_CUSTOM, info.mCachedInfos, info.mAddHeader, info.mAddFooter);
            mClient.onLogGenerated(log, info.mLogType);
        } catch (IOException e) {
            Log.w(TAG, "custom log not written: " + e.getMessage());
            return;
        }
        if (info.mUploadNow) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadCrashLogs();
                }
            }, "crashsdk-upload").start();
        }
    }

    public void uploadCrashLogs() {
        String collector = System.getProperty("crashsdk.collector");
        File[] logs = mLogDir.listFiles();
        if (collector == null || collector.isEmpty() || logs == null) {
            return;
        }
        for (File log : logs) {
            File file = mClient.onBeforeUploadLog(log);
            if (file == null) {
                continue;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(collector + "?name="
                        + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(read(file).getBytes("UTF-8"));
                out.close();
                if (connection.getResponseCode() / 100 == 2) {
                    log.delete();
                }
                connection.disconnect();
            } catch (IOException e) {
                Log.w(TAG, "upload failed: " + e.getMessage());
                return;
            }
        }
    }

    public void reportCrashStats(boolean all) {
        Properties counts;
        synchronized (this) {
            try {
                counts = counts();
            } catch (IOException e) {
                return;
            }
        }
        for (String key : counts.stringPropertyNames()) {
            mClient.onAddCrashStats(mProcessName, Integer.parseInt(key), Integer.parseInt(counts.getProperty(key)));
        }
    }

    public synchronized void resetCrashStats(boolean all) {
        mStatsFile.delete();
    }

    public synchronized void registerInfoCallback(String name, int kinds) {
        mCallbacks.put(name, kinds);
    }

    public synchronized void createCachedInfo(String name, int capacity, int kinds) {
        mCaches.put(name, new Cache(capacity, kinds));
    }

    public synchronized void addCachedInfo(String name, String info) {
        Cache cache = mCaches.get(name);
        if (cache == null) {
            return;
        }
        cache.items.add(info);
        while (cache.items.size() > cache.capacity) {
            cache.items.removeFirst();
        }
    }

    public synchronized void addHeaderInfo(String key, String value) {
        mHeaders.put(key, value);
    }

    public synchronized void addStatInfo(String key, String value) {
        mStatInfos.put(key, value);
    }

    public synchronized void setForeground(boolean foreground) {
        mForeground = foreground;
        writeState();
    }

    public synchronized void setNewInstall() {
        mNewInstall = true;
    }

    public synchronized void crashSoLoaded() {
        mSoLoaded = true;
    }

    public synchronized void onExit() {
        mEnd = "exit";
        writeState();
    }

    public int getLastExitType() {
        return mLastExitType;
    }

    public int getLastExitTypeEx() {
        return mLastExitType;
    }

    public synchronized Throwable getUncaughtException() {
        return mUncaught;
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
