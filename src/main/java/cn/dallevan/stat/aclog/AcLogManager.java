/*
 * Static entry point that builds one AcLog from a DAO on the database file DB_NAME, a cache,
 * AcLogReporter and AcLogAppender. It then registers a StatService stat whose flush and send
 * callbacks route back into triggerPersist and uploadAsync. Every operation after init goes
 * through ensureLog, which retries init with the last stored context. When no log can be built,
 * ensureLog returns quietly, or yields null or -1. Timing intervals live in static fields that
 * refreshConfig can change later.
 */
package cn.dallevan.stat.aclog;

import android.content.Context;
import android.util.Log;

import cn.dallevan.aclog.aclog.AbstractStat;
import cn.dallevan.aclog.aclog.AcLog;
import cn.dallevan.aclog.aclog.DefaultAcLogCache;
import cn.dallevan.aclog.aclog.DefaultAcLogDao;
import cn.dallevan.aclog.aclog.IAcLogAppender;
import cn.dallevan.aclog.aclog.IAcLogCache;
import cn.dallevan.aclog.aclog.IAcLogPersist;
import cn.dallevan.aclog.aclog.IAcLogReport;
import cn.dallevan.aclog.aclog.StatService;
import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.LogType;
import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;
import cn.dallevan.stat.StatConfig;

import java.util.concurrent.ExecutorService;

/**
 * 使用日志管理器
 */
public class AcLogManager {
    private static final String DB_NAME = "dallevan_log.db";

    public static final String STAT_ACTION_NAME = "dallevan_old_stat_action";
    public static final int DEFAULT_LIMIT = 1000;

    /**
     * Milliseconds; the registered stat returns the current field values, so refreshConfig updates
     * are visible without re-registering.
     */
    private static int logFlushInterval = 10 * 1000;
    private static int highPrioritySendInterval = 30 * 1000;
    private static int lowPrioritySendInterval = 2 * 60 * 1000;

    private static AbstractStat stat;

    private static Context context;
    private static AcLogReporter reporter;
    private static AcLog log;
    private static ExecutorService executor;

    /**
     * Synchronized and returns early once log is set, so repeated or concurrent calls build only
     * one AcLog. A null context changes nothing.
     */
    public static synchronized void init(Context context) {
        if (log != null || context == null) {
            return;
        }

        // Stored before the try block, so ensureLog can retry with it if construction below throws
        // before log is assigned.
        AcLogManager.context = context;

        try {
            DefaultAcLogDao dao = new DefaultAcLogDao(context, DB_NAME, "");
            reporter = new AcLogReporter();
            AcLogAppender appender = new AcLogAppender();
            DefaultAcLogCache cache = new DefaultAcLogCache(dao);
            log = new AcLog(cache, dao, reporter, appender);

            executor = NGThreadPoolFactory.getGlobalThreadPool();
            log.setUploadAsyncExecutor(executor);

            // Expired-record removal runs on the pool thread so init does not wait on database
            // work.
            executor.execute(new Runnable() {
                public void run() {
                    log.triggerRemoveExpires();
                }
            });
            initStat(context);
        } catch (Exception e) {
            Log.e("DalleVanLog", "init fail: " + e.getMessage());
        }
    }

    /**
     * Starts StatService, then registers a stat whose callbacks close the loop back into this
     * class's persist and upload methods.
     */
    private static void initStat(Context context) {
        StatService.startStat(context);
        stat = new AbstractStat() {
            @Override
            public void flush() {
                triggerPersist();
            }

            @Override
            public void send(int limit) {
                uploadAsync(limit);
            }

            @Override
            public int logFlushInterval() {
                return logFlushInterval;
            }

            @Override
            public int highPrioritySendInterval() {
                return highPrioritySendInterval;
            }

            @Override
            public int lowPrioritySendInterval() {
                return lowPrioritySendInterval;
            }
        };
        StatService.registerStat(stat);
    }

    /**
     * Does nothing until initStat has registered the stat. Config values are seconds, e.g. a flush
     * interval of 10 becomes 10000 ms.
     */
    public static void refreshConfig() {

        if (stat == null) {
            return;
        }

        StatConfig config = SystemConfig.getInstance().getConfigObject(StatConfig.class);

        if (config != null) {
            logFlushInterval = config.getLogFlushInterval() * 1000;
            highPrioritySendInterval = config.getHighPrioritySendInterval() * 1000;
            lowPrioritySendInterval = config.getLowPrioritySendInterval() * 1000;
        }
    }

    /**
     * Does not call ensureLog, so before init the item holds a null log and its commit is skipped.
     * Runtime params are added to every item.
     */
    public static StatLogItem newItem(String name) {
        StatLogItem item = StatLogItem.create(log, name);
        item.add(cn.dallevan.stat.data.StatParams.getRuntimeParams());
        return item;
    }

    /**
     * The item name is the type argument. ct and the STAT_LOG type code are added before the
     * runtime params.
     */
    public static StatLogItem newTypedItem(String ct, String type) {
        StatLogItem item = StatLogItem.create(log, type);
        item.addCt(ct);
        item.addType(Integer.toString(LogType.STAT_LOG.getCode()));
        item.add(cn.dallevan.stat.data.StatParams.getRuntimeParams());
        return item;
    }

    /**
     * Runs on the shared pool when one exists. Otherwise it persists on the calling thread.
     */
    public static void triggerPersistAsync() {
        if (ensureLog() == null) {
            return;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                public void run() {
                    log.triggerPersist();
                }
            });
        } else {
            log.triggerPersist();
        }
    }

    public static void triggerPersist() {
        if (ensureLog() == null) {
            return;
        }
        log.triggerPersist();
    }

    public static void closePersist() {
        if (ensureLog() == null) {
            return;
        }
        log.getAcLogPersist().close();
    }

    public static void uploadAsync(int limited) {
        if (ensureLog() == null) {
            return;
        }
        log.uploadAsync(limited);
    }

    public static void upload(int limited) {
        if (ensureLog() == null) {
            return;
        }
        log.upload(limited);
    }

    public static void setGroupId(long groupId) {
        if (ensureLog() == null) {
            return;
        }
        log.setAcGroupId(groupId);
    }

    /**
     * -1 means no log could be initialized.
     */
    public static long getGroupId() {
        if (ensureLog() == null) {
            return -1;
        }
        return log.getAcGroupId();
    }

    public static IAcLogCache getCache() {
        if (ensureLog() == null) {
            return null;
        }
        return log.getAcLogCache();
    }

    public static IAcLogPersist getPersist() {
        if (ensureLog() == null) {
            return null;
        }
        return log.getAcLogPersist();
    }

    public static IAcLogReport getReport() {
        if (ensureLog() == null) {
            return null;
        }
        return log.getAcLogReport();
    }

    public static IAcLogAppender getAppender() {
        if (ensureLog() == null) {
            return null;
        }
        return log.getAcLogAppender();
    }

    /**
     * Only an AcLogAppender has refresh; other appenders, or none, are left alone.
     */
    public static void refreshAppenderKeys() {
        IAcLogAppender appender = getAppender();
        if (appender != null && appender instanceof AcLogAppender) {
            ((AcLogAppender) appender).refresh();
        }
    }

    public static void setExpiredTime(long expiredTimeMillis) {
        if (ensureLog() == null) {
            return;
        }
        log.setLogExpiredTimeMillis(expiredTimeMillis);
    }

    public static void setPersistLimit(int persistLimit) {
        if (ensureLog() == null) {
            return;
        }
        log.setPersistLogLimitCount(persistLimit);
    }

    public static void setUploadLimit(int uploadLimit) {
        if (ensureLog() == null) {
            return;
        }
        log.setUploadLogOnceLimitCount(uploadLimit);
    }

    /**
     * Lazily retries init with the saved context. If init never got a non-null context, this stays
     * null on every call.
     */
    private static AcLog ensureLog() {
        if (log == null) {
            init(context);
        }

        return log;
    }
}
