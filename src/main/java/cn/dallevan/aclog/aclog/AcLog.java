/*
 * Coordinates log items across a cache, a persistent store and a reporter. Items built by
 * newAcLogItem are committed into the cache, and triggerPersist flushes that cache. upload pulls a
 * bounded batch of persisted entries for one priority, reports it and deletes the sent keys only
 * on success. Asynchronous uploads run on an executor set by setUploadAsyncExecutor and do nothing
 * until one is set. The setters for expiry, persist cap and batch size ignore values outside their
 * ranges, and the first two act on the store at once.
 */
package cn.dallevan.aclog.aclog;

import android.os.Process;
import android.text.TextUtils;

import cn.dallevan.aclog.log.NGLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class AcLog {

    public static final String BUILD = String.valueOf(180622103613L);

    private static final NGLog L = NGLog.createNGLog(AcLog.class.getName());

    public static final String VERSION = "1.0.2";

    public static final int TIME_SECOND_MILLIS = 1000;
    public static final int TIME_MINUTE_MILLIS = TIME_SECOND_MILLIS * 60;
    public static final int TIME_HOUR_MILLIS = TIME_MINUTE_MILLIS * 60;
    public static final int TIME_DAY_MILLIS = TIME_HOUR_MILLIS * 24;
    /**
     * One week is 604,800,000 ms, still below the int maximum of 2,147,483,647, so these products
     * do not overflow.
     */
    public static final int TIME_WEEK_MILLIS = TIME_DAY_MILLIS * 7;

    /**
     * 最大日志持久化数量
     */
    private static final int MAX_PERSIST_COUNT = 10000;
    /**
     * 最小日志持久化数量
     */
    private static final int MIN_PERSIST_COUNT = 100;
    /**
     * 每次上报日志的最大条数
     */
    private static final int MAX_UPLOAD_ONCE_COUNT = 100;
    /**
     * 每次上报日志的最小条数
     */
    private static final int MIN_UPLOAD_ONCE_COUNT = 10;


    /**
     * Read by AcLogItem and written as ac_group_id on pageview items only; it is 0 until
     * setAcGroupId is called.
     */
    private long mAcGroupId=0;

    /**
     * Age after which persisted entries are purged by triggerRemoveExpires; the default is one
     * week.
     */
    private long mLogExpiredTimeMillis = TIME_WEEK_MILLIS;
    /**
     * Cap passed to IAcLogPersist.limitSize before each upload; setPersistLogLimitCount accepts
     * only 101 to 10000.
     */
    private int mPersistLogLimitCount = MAX_PERSIST_COUNT;
    /**
     * Batch size for each upload call; the default is 40, and setUploadLogOnceLimitCount accepts
     * only 11 to 100.
     */
    private int mUploadLogOnceLimitCount = 40;


    private final IAcLogCache mAcLogCache;
    private final IAcLogPersist mAcLogPersist;
    private final IAcLogReport mAcLogReport;
    private final IAcLogAppender mAcLogAppender;

    /**
     * Stays null until set, and executeUploadAsync drops work while it is null.
     */
    private Executor mUploadAsyncExecutor;

    /**
     * Created lazily by the first setNestFragment call; maps a pathId to its nested fragment name.
     */
    private Map<String, String> nestFragmentList;

    /**
     * The appender may be null, since AcLogItem checks for it; a null cache, store or reporter
     * throws IllegalArgumentException.
     */
    public AcLog(IAcLogCache acLogCache, IAcLogPersist acLogPersist, IAcLogReport acLogReport,IAcLogAppender appender) {
        if (acLogCache == null || acLogPersist == null || acLogReport == null) {
            throw new IllegalArgumentException("parameter error");
        }
        mAcLogCache = acLogCache;
        mAcLogPersist = acLogPersist;
        mAcLogReport = acLogReport;
        mAcLogAppender = appender;
    }

    public void triggerRemoveExpires() {
        if(mAcLogPersist != null) {
            // Deletes entries stamped before the cutoff; with the default week, a call at time T
            // removes everything older than T - 604,800,000.
            mAcLogPersist.remove(System.currentTimeMillis() - mLogExpiredTimeMillis);
        }
    }

    public AcLogItem newAcLogItem(String action) {
        return AcLogItem.build(this, action);
    }

    /**
     * Moves cached items onward through IAcLogCache.flush. Any Throwable is logged and swallowed,
     * so callers such as onStop never see it, and the elapsed time and process id are logged
     * either way.
     */
    public void triggerPersist() {
        final long startTime = System.currentTimeMillis();
        try {
            mAcLogCache.flush();
        } catch (Throwable e) {
            L.e(e);
        }
        L.d("aclog#persist#triggerPersist complete time:"
                + (System.currentTimeMillis() - startTime)
                + " pid:" + Process.myPid());
    }

    public void setUploadAsyncExecutor(Executor executor) {
        mUploadAsyncExecutor = executor;
    }

    /**
     * Without an executor the runnable is dropped silently, so both uploadAsync overloads do
     * nothing until setUploadAsyncExecutor is called.
     */
    void executeUploadAsync(Runnable runnable) {
        if (mUploadAsyncExecutor != null) {
            mUploadAsyncExecutor.execute(runnable);
        }
    }

    public void uploadAsync(final int priority) {
        executeUploadAsync(new Runnable() {
            @Override
            public void run() {
                upload(priority);
            }
        });
    }

    /**
     * 直接上报，不经过 IAcLogCache；上报失败时持久化或放回缓存
     */
    public void uploadAsync(final AcLogItemBase acLogItem) {
        if (acLogItem == null) {
            return;
        }
        executeUploadAsync(new Runnable() {
            @Override
            public void run() {
                IAcLogReport acLogReport = getAcLogReport();
                if (acLogReport == null) {
                    return;
                }
                // An item with no content is dropped with no report and no fallback.
                final String content = acLogItem.buildUploadContent();
                if (content == null || content.isEmpty()) {
                    return;
                }
                acLogReport.upload(content, new IAcLogReportListener() {
                    @Override
                    public void onUploadSuccess() {

                    }

                    @Override
                    public void onUploadFailed(Exception exception) {
                        L.e(exception);
                        // The item's own flag chooses the fallback: either the serialized content
                        // is stored with the current time and the item's priority, or the whole
                        // item goes back into the cache to be flushed later.
                        if (acLogItem.persistDirectlyWhenUploadFailed()) {
                            //持久化
                            final IAcLogPersist localAcLogPersist = getAcLogPersist();
                            if (localAcLogPersist != null) {
                                localAcLogPersist.add(System.currentTimeMillis(), acLogItem.getPriority(), content);
                            }
                        } else {
                            IAcLogCache acLogCache = getAcLogCache();
                            if (acLogCache != null) {
                                acLogCache.addCache(acLogItem);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread. It trims the store first, so the batch comes from at most
     * mPersistLogLimitCount entries, and then fetches up to mUploadLogOnceLimitCount entries of
     * this priority, keyed by id.
     */
    public void upload(final int priority) {
        //限制持久化日志的数量
        mAcLogPersist.limitSize(mPersistLogLimitCount);

        final long curr = System.currentTimeMillis();
        final Map<Integer, String> datas = mAcLogPersist.fetch(curr, priority, mUploadLogOnceLimitCount);
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (L.isDebug()) {
            L.d("aclog#upload#" + "upload log count=" + datas.size());
        }

        // Only the values are sent. The keys are kept so that a success deletes exactly this
        // batch, while a failure leaves it in place for the next call.
        mAcLogReport.upload(datas.values(), new IAcLogReportListener() {
            @Override
            public void onUploadSuccess() {
                //删除已上报的日志
                mAcLogPersist.remove(datas.keySet());
            }

            @Override
            public void onUploadFailed(Exception exception) {
                L.e(exception);
            }
        });

    }

    public void setAcGroupId(long groupId) {
        mAcGroupId = groupId;
    }
    public long getAcGroupId() {
        return mAcGroupId;
    }


    public IAcLogCache getAcLogCache() {
        return mAcLogCache;
    }

    public IAcLogPersist getAcLogPersist() {
        return mAcLogPersist;
    }

    public IAcLogReport getAcLogReport() {
        return mAcLogReport;
    }

    public IAcLogAppender getAcLogAppender() {
        return mAcLogAppender;
    }

    /**
     * Commits a pageview item with ac_type set to pathId before adding pathId to the path queue.
     * The item's ac_from fields are read from that queue during commit, so they describe earlier
     * pages rather than this one.
     */
    public void addPVLog(String pathId) {
        if(!TextUtils.isEmpty(pathId)) {
            newAcLogItem("pageview").addType(pathId).addLt().commit();
            AcLogPathQueue.getInstance().addFrom(pathId);
        }
    }

    /**
     * A null nestFragment removes the mapping for pathId instead of storing null.
     */
    public void setNestFragment(String pathId, String nestFragment) {
        if(nestFragmentList == null) {
            nestFragmentList = new HashMap<>();
        }
        if (nestFragment != null) {
            nestFragmentList.put(pathId, nestFragment);
        } else {
            nestFragmentList.remove(pathId);
        }
    }

    public String getNestFragment(String pathId) {
        if (nestFragmentList != null) {
            return nestFragmentList.get(pathId);
        }
        return null;
    }

    /**
     * Only values strictly above one day (86,400,000 ms) are taken, and an accepted value purges
     * the store at once; 86,400,000 itself is ignored.
     */
    public void setLogExpiredTimeMillis(long logExpiredTimeMillis) {
        if (logExpiredTimeMillis > TIME_DAY_MILLIS) {
            mLogExpiredTimeMillis = logExpiredTimeMillis;
            triggerRemoveExpires();
        }
    }

    /**
     * Accepts 101 to 10000; 100 is ignored, while 101 is stored and trims the store at once.
     */
    public void setPersistLogLimitCount(int limitCount) {
        if (MIN_PERSIST_COUNT < limitCount && limitCount <= MAX_PERSIST_COUNT) {
            mPersistLogLimitCount = limitCount;
            mAcLogPersist.limitSize(mPersistLogLimitCount);
        }
    }

    /**
     * Accepts 11 to 100 and takes effect on the next upload call.
     */
    public void setUploadLogOnceLimitCount(int limitCount) {
        if (MIN_UPLOAD_ONCE_COUNT < limitCount && limitCount <= MAX_UPLOAD_ONCE_COUNT) {
            mUploadLogOnceLimitCount = limitCount;
        }
    }

    /**
     * 触发日志持久化
     */
    public void onStop() {
        triggerPersist();
    }
}
