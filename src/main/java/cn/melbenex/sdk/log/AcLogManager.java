/*
 * Owns a single static AcLog that init builds from a store persisted to agalog_stat.db, the
 * AcLogReporter uploader, a cache over that store and an appender; static wrappers forward to it.
 * init must run first. Before init, and after stopStat clears the instance, most wrappers do
 * nothing or return null or -1, while newLogItem throws. startStat registers timer callbacks with
 * StatService that persist and upload through the same instance. init, stopStat and the background
 * expiry task all lock the class monitor, so teardown cannot run in the middle of the expiry pass.
 */
package cn.melbenex.sdk.log;

import android.content.Context;

import cn.melbenex.library.thread.threadpool.NGThreadPoolFactory;
import cn.melbenex.sdk.device.info.SdkRegistry;

import cn.dallevan.aclog.aclog.AbstractStat;
import cn.dallevan.aclog.aclog.AcLog;
import cn.dallevan.aclog.aclog.DefaultAcLogCache;
import cn.dallevan.aclog.aclog.DefaultAcLogDao;
import cn.dallevan.aclog.aclog.IAcLogAppender;
import cn.dallevan.aclog.aclog.IAcLogCache;
import cn.dallevan.aclog.aclog.IAcLogPersist;
import cn.dallevan.aclog.aclog.IAcLogReport;
import cn.dallevan.aclog.aclog.StatService;
import cn.dallevan.aclog.log.NGLog;
import cn.dallevan.stat.aclog.AcLogAppender;

import java.util.concurrent.ExecutorService;

public class AcLogManager {
    public static final int ONE_SECOND_MS = 1000;
    public static final int ONE_MINUTE_MS = ONE_SECOND_MS * 60;
    public static final int ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    public static final int ONE_DAY_MS = ONE_HOUR_MS * 24;
    /**
     * ONE_WEEK_MS is 604,800,000, which is still below Integer.MAX_VALUE (2,147,483,647), so this
     * int arithmetic does not overflow.
     */
    public static final int ONE_WEEK_MS = ONE_DAY_MS * 7;
    
    private static final String TAG = "XDataLog";
    private static NGLog LOG = NGLog.createNGLog(AcLogManager.class.getName());
    
    private static AcLog acLog;
    
    /**
     * Interval in milliseconds that StatService is given for high-priority sends; it starts at
     * 30,000.
     */
    private static int highPriorityInterval = 30 * 1000;
    
    public static synchronized void init(Context context) {
        if (acLog == null) {
            IAcLogPersist persist = new DefaultAcLogDao(context, "agalog_stat.db", "");
            IAcLogReport report = new AcLogReporter(context);
            
            // The count is taken before expired entries are purged, so the background task can
            // measure how many entries the purge removed.
            int count = persist.getCount();
            
            IAcLogCache cache = new DefaultAcLogCache(persist);
            
            acLog = new AcLog(cache, persist, report, new AcLogAppender());
            
            ExecutorService globalThreadPool = NGThreadPoolFactory.getGlobalThreadPool();
            acLog.setUploadAsyncExecutor(globalThreadPool);
            final AcLog log = acLog;
            
            globalThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (AcLogManager.class) {
                        // If stopStat, or stopStat followed by a new init, replaced the instance
                        // before this task ran, the counts would describe a different store, so
                        // the task exits.
                        if (acLog != log) {
                            return;
                        }
                        log.triggerRemoveExpires();
                        // Number of persisted logs dropped as expired
                        int currentCount = persist.getCount();
                        // For example, 120 entries before and 100 after records 20 expired. A
                        // negative difference, which occurs if entries were added in between, is
                        // recorded as 0.
                        int difference = count - currentCount;
                        if (difference <= 0) {
                            difference = 0;
                        }
                        SdkRegistry.getInstance().recordExpiredCount(difference);
                        SdkRegistry.getInstance().recordTotalCount(count);
                    }
                }
            });
        }
    }
    
    public static boolean isInitialized() {
        return acLog != null;
    }
    
    public static void startStat(Context context) {
        StatService.startStat(context);
        StatService.registerStat(new AbstractStat() {
            @Override
            public void flush() {
                AcLogManager.persist();
            }
            
            @Override
            public void send(int limit) {
                AcLogManager.upload(limit);
            }
            
            @Override
            public int highPrioritySendInterval() {
                // Reads the field on every call, so a later setHighPriorityInterval is reflected
                // in what this returns.
                return highPriorityInterval;
            }
            
            @Override
            public int logFlushInterval() {
                // Persists every 10 seconds; low-priority sends run every 120,000 ms (2 minutes).
                return 10 * 1000;
            }
            
            @Override
            public int lowPrioritySendInterval() {
                return 2 * 60 * 1000;
            }
        });
    }
    
    public static synchronized void stopStat() {
        StatService.stopStat();
        if (acLog != null) {
            // Closes the store before dropping the reference, so calls after this become no-ops
            // until init runs again.
            acLog.getAcLogPersist().close();
            acLog = null;
        }
    }
    
    public static LogItem newLogItem(String event) {
        if (acLog == null) {
            LOG.w(TAG, "newAcLogItem fail, sAcLog is null.");
            // Throws rather than returning null, so callers must make sure init has run.
            throw new AssertionError("newAcLogItem fail, sAcLog is null.");
        }
        
        return LogItem.create(acLog, event);
    }
    
    public static void persist() {
        if (acLog != null) {
            acLog.triggerPersist();
        }
    }
    
    public static void uploadAsync(int uploadCount) {
        if (acLog != null) {
            acLog.uploadAsync(uploadCount);
        }
    }
    
    public static void upload(int uploadCount) {
        if (acLog != null) {
            acLog.upload(uploadCount);
        }
    }
    
    public static void setGroupId(long groupId) {
        if (acLog != null) {
            acLog.setAcGroupId(groupId);
        }
    }
    
    public static long getGroupId() {
        if (acLog != null) {
            return acLog.getAcGroupId();
        }
        return -1;
    }
    
    public static IAcLogCache getCache() {
        return acLog != null ? acLog.getAcLogCache() : null;
    }
    
    public static IAcLogPersist getPersist() {
        return acLog != null ? acLog.getAcLogPersist() : null;
    }
    
    public static IAcLogReport getReport() {
        return acLog != null ? acLog.getAcLogReport() : null;
    }
    
    public static IAcLogAppender getAppender() {
        return acLog != null ? acLog.getAcLogAppender() : null;
    }
    
    public static void setExpiredTimeMillis(long logExpiredTimeMillis) {
        if (acLog != null) {
            acLog.setLogExpiredTimeMillis(logExpiredTimeMillis);
        }
    }
    
    public static void setPersistLimit(int count) {
        if (acLog != null) {
            acLog.setPersistLogLimitCount(count);
        }
    }
    
    public static void setUploadLimit(int count) {
        if (acLog != null) {
            acLog.setUploadLogOnceLimitCount(count);
        }
    }
    
    /**
     * Ignored unless init has run, even though the value is kept in this class rather than in
     * AcLog.
     */
    public static void setHighPriorityInterval(int millis) {
        if (acLog != null) {
            AcLogManager.highPriorityInterval = millis;
        }
    }
}
