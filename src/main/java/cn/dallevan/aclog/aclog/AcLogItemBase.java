/*
 * Base for chainable log items, where the type parameter T is the subclass returned by each
 * builder call. Free-form parameters go into mContentData, filtered by the static reservedWords
 * set that subclasses fill. commit runs the beforeCommit hook chain and then hands the item to the
 * AcLog's cache. AcLog reads the persist-on-failure flag and the priority when a direct upload
 * fails.
 */
package cn.dallevan.aclog.aclog;

import cn.dallevan.aclog.log.NGLog;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AcLogItemBase<T> {

    protected static final NGLog L = NGLog.createNGLog(AcLogItemBase.class.getName());
    /**
     * Shared by every subclass, and empty until a subclass's static block fills it.
     */
    protected static final HashSet<String> reservedWords = new HashSet<String>(10);

    protected final Map<String, String> mContentData = new ConcurrentHashMap<String, String>();
    protected AcLog mAcLog = null;
    protected boolean mPersistWhenUploadFailed;

    public AcLogItemBase(AcLog acLog) {
        mAcLog = acLog;
    }

    /**
     * 提交日志本地缓存进入缓存队列
     */
    public void commit() {
        // Public params are appended before caching, because the cache receives this same object.
        beforeCommit();
        //缓存到 IAcLogCache
        addCacheImpl();
    }

    private void addCacheImpl() {
        // An item built without an AcLog, or whose AcLog has no cache, is dropped silently.
        if (mAcLog == null) {
            return;
        }
        IAcLogCache abaLogCache = mAcLog.getAcLogCache();
        if (abaLogCache != null) {
            abaLogCache.addCache(AcLogItemBase.this);
        }
    }


    /**
     * 添加自定义字段
     */
    public T add(String key, String value) {
        if (isReservedKey(key)) {
            return (T) this;
        }
        return addDirectly(key, value);
    }

    public T add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public T add(String key, boolean value) {
        // Booleans are sent as 1 or 0 through the int and String overloads.
        return add(key, value == true ? 1 : 0);
    }

    public T add(Map<String, String> extra) {
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }
        return (T) this;
    }

    public T persistWhenUploadFailed() {
        mPersistWhenUploadFailed = true;
        return (T) this;
    }


    public boolean persistDirectlyWhenUploadFailed() {
        return mPersistWhenUploadFailed;
    }

    /**
     * 不检查保留字段，直接添加
     */
    protected T addDirectly(String key, String value) {
        // ConcurrentHashMap rejects null values, so null becomes an empty string.
        if (value == null) {
            value = "";
        }
        mContentData.put(key, value);
        return (T) this;
    }

    protected abstract void appendPublicParams();

    protected abstract String buildUploadContent();

    protected void beforeCommit() {
        // Runs print, then appendPublicParams, then checkLength; print and checkLength do nothing
        // here and are left for subclasses.
        print();
        appendPublicParams();
        checkLength();
    }

    protected void print() {
    }

    protected boolean isReservedKey(String key) {
        return reservedWords.contains(key);
    }

    protected void checkLength() {

    }

    /**
     * The default is 2; AcLogItem overrides it to return 1 for non-pageview items.
     */
    protected int getPriority() {
        return 2;
    }

}
