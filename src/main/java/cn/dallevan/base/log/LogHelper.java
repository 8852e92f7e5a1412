/*
 * Routes SDK log messages to Android logcat and to an optional ILogCollector set in init, and
 * builds statistics records through a reusable per-thread StatBuilder. Plain levels go only to
 * logcat. e and ex also hand the text, with newlines turned into <br>, and the caller's class and
 * method to the collector. Debug and verbose output, and the logcat echo of errors, depend on
 * debugEnabled, which init may switch on from a background thread after reading a file from
 * external storage. Stat calls share the thread's builder: stat binds the business ids, the chain
 * sets result, subcode and extras, and a report call sends them and resets.
 */
package cn.dallevan.base.log;

import android.os.Environment;
import android.util.Log;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.taskpool.FileThreadPool;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供日志输出的方法(业务方的系统日志，统计日志都通过本类提供)
 */
public class LogHelper {

    /**
     * 是否打印调试日志
     */
    private static volatile boolean debugEnabled;

    private static final String logTag = "FlySDK";

    /**
     * Null until init runs; every upload path returns early while it is null, so logs written
     * before init reach logcat at most.
     */
    private static ILogCollector collector;

    /**
     * 统计用的StatBuilder，每个线程一个
     */
    private static final ThreadLocal<StatBuilder> statBuilders = new ThreadLocal<>();

    /**
     * Drops any message that StringUtil.visible rejects before it reaches logcat; v, d, i and w
     * all go through here and never reach the collector.
     */
    private static void logIfVisible(LogType type, String subTag, String message) {
        if (!StringUtil.visible(message)) {
            return;
        }
        logToLogcat(type, subTag, message);
    }

    private static void logToLogcat(LogType type, String subTag, String message) {
        String tag;
        // A non-empty subTag such as Net gives the tag FlySDK(Net); otherwise the bare FlySDK tag
        // is used.
        if (!StringUtil.isEmpty(subTag)) {
            tag = "FlySDK(" + subTag + ")";
        } else {
            tag = logTag;
        }
        switch (type) {
            // Crash and error share the error level, and debug and verbose print only while
            // debugEnabled. STAT_LOG falls to default and prints nothing.
            case CRASH_LOG:
            case ERROR_LOG:
                Log.e(tag, message);
                break;
            case WARNING_LOG:
                Log.w(tag, message);
                break;
            case DEBUG_LOG:
                if (debugEnabled) {
                    Log.d(tag, message);
                }
                break;
            case INFO_LOG:
                Log.i(tag, message);
                break;
            case VERBOSE_LOG:
                if (debugEnabled) {
                    Log.v(tag, message);
                }
                break;
            default:
                break;
        }
    }

    public static void v(String message) {
        v(null, message);
    }

    public static void v(String subTag, String message) {
        logIfVisible(LogType.VERBOSE_LOG, subTag, message);
    }

    public static void d(String subTag, String message) {
        logIfVisible(LogType.DEBUG_LOG, subTag, message);
    }

    public static void d(String message) {
        d(null, message);
    }

    public static void i(String subTag, String message) {
        logIfVisible(LogType.INFO_LOG, subTag, message);
    }

    public static void i(String message) {
        i(null, message);
    }

    public static void w(String subTag, String message) {
        logIfVisible(LogType.WARNING_LOG, subTag, message);
    }

    public static void w(String message) {
        w(null, message);
    }

    /**
     * Errors reach logcat only when debugEnabled, but they are still sent to the collector
     * whenever one is set.
     */
    public static void e(String subTag, String message) {
        if (!StringUtil.visible(message)) {
            return;
        }
        if (debugEnabled) {
            logToLogcat(LogType.ERROR_LOG, subTag, message);
        }
        if (collector == null) {
            return;
        }
        // Prefixes the caller location, for example [Foo.bar#42], and turns newlines into <br> so
        // the collector gets a single line.
        String errorLog = callerLocation() + message.replaceAll("\n", "<br>");
        collector.error(errorLog, callerClassName(), callerMethodName());
    }

    public static void e(String message) {
        e(null, message);
    }

    public static void ex(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        // Unlike e, no location prefix is added, and the text holds the whole stack trace
        // including causes.
        String message = stackTraceOf(throwable);
        if (debugEnabled) {
            logToLogcat(LogType.CRASH_LOG, null, message);
        }
        if (collector == null) {
            return;
        }
        message = message.replaceAll("\n", "<br>");
        collector.error(message, callerClassName(), callerMethodName());
    }

    /**
     * 流程退出
     */
    public static void exit() {
        if (collector == null) {
            return;
        }
        collector.exit();
    }

    /**
     * for stat log
     */
    public static void statSucc(IStatData data) {
        // These shortcuts bind the data, set the result and report in one call; the stat variants
        // go to collector.stat and the cache variants to collector.cache.
        stat(data).markSuccess().reportStat();
    }

    public static void cacheSucc(IStatData data) {
        stat(data).markSuccess().reportCache();
    }

    public static void statFail(IStatData data) {
        stat(data).markFail().reportStat();
    }

    public static void cacheFail(IStatData data) {
        stat(data).markFail().reportCache();
    }

    /**
     * Returns this thread's single builder, creating it on first use. Later calls only rebind biz
     * id and type, so any result, subcode and extras left by a chain that was never reported carry
     * over unless begin is called.
     */
    public static StatBuilder stat(IStatData bizType) {
        StatBuilder statBuilder = statBuilders.get();
        if (statBuilder == null) {
            statBuilder = new StatBuilder(bizType);
            statBuilders.set(statBuilder);
        } else {
            statBuilder.bind(bizType);
        }
        return statBuilder;
    }

    /**
     * Mutable and reused per thread through statBuilders, so an instance should not be passed to
     * another thread or kept after a report.
     */
    public static class StatBuilder {

        int bizId;
        int bizType;
        Map<String, String> extras;
        /**
         * These defaults are the same values that reset restores.
         */
        BizResult result = BizResult.SUCCESS;
        int subCode = 0;

        private StatBuilder(IStatData bizType) {
            this.bind(bizType);
        }

        private StatBuilder bind(IStatData type) {
            this.bizId = type.getBizId();
            this.bizType = type.getBizType();
            return this;
        }

        public StatBuilder markSuccess() {
            this.result = BizResult.SUCCESS;
            return this;
        }

        /**
         * success, succ and a only delegate to markSuccess.
         */
        public StatBuilder success() {
            return markSuccess();
        }

        public StatBuilder succ() {
            return markSuccess();
        }

        public StatBuilder a() {
            return markSuccess();
        }

        public StatBuilder markFail() {
            this.result = BizResult.FAIL;
            return this;
        }

        /**
         * fail, failure, b and netError all set FAIL; netError records no separate network code.
         */
        public StatBuilder fail() {
            return markFail();
        }

        public StatBuilder failure() {
            return markFail();
        }

        public StatBuilder b() {
            return markFail();
        }

        public StatBuilder netError() {
            return markFail();
        }

        public StatBuilder markException() {
            this.result = BizResult.EXCEPTION;
            return this;
        }

        public StatBuilder exception() {
            return markException();
        }

        public StatBuilder setSubCode(int subCode) {
            this.subCode = subCode;
            return this;
        }

        /**
         * code and resCode are plain aliases of setSubCode.
         */
        public StatBuilder code(int subCode) {
            return setSubCode(subCode);
        }

        public StatBuilder resCode(int subCode) {
            return setSubCode(subCode);
        }

        public StatBuilder addExtras(Map<String, String> extras) {
            // An empty map is ignored. The first non-empty map is copied into a new HashMap, so
            // later changes to the caller's map are not seen. Later maps are merged in and
            // overwrite equal keys.
            if (CollectionUtil.isEmpty(extras)) {
                return this;
            }
            if (this.extras == null) {
                this.extras = new HashMap<>(extras);
            } else {
                this.extras.putAll(extras);
            }
            return this;
        }

        public StatBuilder putAll(Map<String, String> extras) {
            return addExtras(extras);
        }

        public StatBuilder addExtra(String key, String value) {
            // Empty keys are ignored, while a null value is stored as given.
            if (StringUtil.isEmpty(key)) {
                return this;
            }
            if (this.extras == null) {
                this.extras = new HashMap<>();
            }
            this.extras.put(key, value);
            return this;
        }

        public StatBuilder add(String key, String value) {
            return addExtra(key, value);
        }

        public StatBuilder put(String key, String value) {
            return addExtra(key, value);
        }

        public void reportStat() {
            // With no collector this returns before reset, so the fields stay for the next chain
            // on this thread. Otherwise the finally block clears result, subcode and extras even
            // if the collector throws.
            if (collector == null) {
                return;
            }
            try {
                collector.stat(this.bizId, this.bizType, this.subCode, this.result.getCode(), this.extras);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reset();
            }
        }

        public void commit() {
            reportStat();
        }

        public void done() {
            reportStat();
        }

        public void d() {
            reportStat();
        }

        /**
         * Same flow as reportStat, including the reset rules, but the record goes to
         * collector.cache.
         */
        public void reportCache() {
            if (collector == null) {
                return;
            }
            try {
                collector.cache(this.bizId, this.bizType, this.subCode, this.result.getCode(), this.extras);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reset();
            }
        }

        /**
         * Clears what an earlier unreported chain on this thread left, before a new one is built.
         */
        public StatBuilder begin() {
            reset();
            return this;
        }

        /**
         * Biz id and type are kept, since the next stat call rebinds them anyway.
         */
        private void reset() {
            this.result = BizResult.SUCCESS;
            this.subCode = 0;
            this.extras = null;
        }
    }


    /**
     * 获取调用者的类名，方法名，行号
     */
    private static String callerClassName() {
        // The fixed index 4 counts down from the stack walk itself through these helpers. Adding
        // or removing a wrapper call between the public method and here changes which frame is
        // reported.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return stackTraceElement.getClassName();
    }

    private static String callerMethodName() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return stackTraceElement.getMethodName();
    }

    private static String callerLocation() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String className = element.getClassName();
        return "["
                + className.substring(className.lastIndexOf('.') + 1)
                + "."
                + element.getMethodName()
                + "#"
                + element.getLineNumber()
                + "]";
    }

    private static String stackTraceOf(Throwable exception) {
        if (exception == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            exception.printStackTrace(pw);

            // Each cause in the chain is printed again after the top-level trace.
            Throwable ec = exception.getCause();
            while (ec != null) {
                ec.printStackTrace(pw);
                ec = ec.getCause();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // Returns whatever was written, even if printing failed partway.
        return sw.toString();
    }

    /**
     * 设置接入方的日志收集器，并检查是否开启调试日志
     */
    public static void init(ILogCollector collector) {
        // The collector is set at once, so uploads work as soon as init returns. The debug check
        // runs later on FileThreadPool, so debugEnabled may turn on some time after init.
        LogHelper.collector = collector;
        FileThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //读取sd卡的配置文件
                    FilePath filePath = new FilePath(Environment.getExternalStorageDirectory().getAbsolutePath());
                    filePath = filePath.resolve("dallevan");
                    filePath = filePath.resolve("Elliot");
                    // The file is read from dallevan/Elliot under external storage. If the file is
                    // missing or unreadable, the exception is swallowed and debug stays off.
                    byte[] bytes = FileUtil.read(filePath.toString());
                    // An empty file leaves debug off. Otherwise only an exact match between the
                    // decoded text and the fixed string enables it, and nothing here turns it off
                    // again.
                    if (bytes != null && bytes.length > 0) {
                        String fromRComext = new String(bytes);
                        // hex字符串解析为字节数组，按位反转后转为字符串
                        bytes = StringUtil.fromHexString(fromRComext);
                        bytes = ByteUtil.reverseBit(bytes);
                        fromRComext = new String(bytes);
                        if ("1000111 1110010 1100101 1100101 1100100 100000 1101001 1110011 100000 1100111 1101111 1101111 1100100 ".equals(fromRComext)) {
                            LogHelper.debugEnabled = true;
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }


    /**
     * Reads the volatile flag, which can change from false to true after init, from another
     * thread.
     */
    public static boolean needPrintDebugLog() {
        return debugEnabled;
    }
}
