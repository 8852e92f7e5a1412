/*
 * Buffers log items in memory and hands them in batches to an IAcLogPersist. addCache appends
 * under the object lock. Once the buffer reaches the maximum count, getCaches swaps in a fresh
 * list, and the old list is written either on the caller's thread or through the executor given to
 * setExecutor. flush() drains whatever is buffered right away. Writing groups each item's upload
 * content by priority and makes one persist add call per priority, stamped with the current time.
 */
package cn.dallevan.aclog.aclog;

import cn.dallevan.aclog.log.NGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class DefaultAcLogCache implements IAcLogCache {
    protected static final NGLog L = NGLog.createNGLog(DefaultAcLogCache.class.getName());
    protected final IAcLogPersist mAcLogPersist;
    /**
     * The check uses >=, so with the default of 20 the twentieth item triggers a write.
     */
    protected int mCacheMaxCount = 20;
    protected List<AcLogItemBase> mCaches = new ArrayList<>(mCacheMaxCount);

    public DefaultAcLogCache(IAcLogPersist acLogPersist){
        if(acLogPersist==null)throw new IllegalArgumentException("acLogPersist null");
        this.mAcLogPersist = acLogPersist;
    }

    protected Executor mPersistExecutor;
    public synchronized void setExecutor(Executor executor){
        mPersistExecutor =executor;
    }

    /**
     * Non-positive values are ignored; lowering the limit to the current size or below writes the
     * buffer at once.
     */
    public synchronized void setCacheMaxCount(int cacheMaxCount) {
        if (cacheMaxCount > 0) {
            mCacheMaxCount = cacheMaxCount;
            flushIfExceed();
        }
    }
    @Override
    public synchronized void addCache(AcLogItemBase item) {
        mCaches.add(item);
        flushIfExceed();
    }

    private void flushIfExceed() {
        if (mCaches.size() >= mCacheMaxCount) {
            final List<AcLogItemBase> tempCaches = getCaches();
            if (tempCaches == null || tempCaches.isEmpty()) return;
            // The batch list is already detached from mCaches, so running it on another thread
            // does not share a list with later addCache calls.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    flush(tempCaches);
                }
            };
            // Without an executor the write runs synchronously while the object lock is still
            // held.
            if(mPersistExecutor==null){
                runnable.run();
            }else{
                mPersistExecutor.execute(runnable);
            }
        }
    }

    @Override
    public synchronized void flush() {
        List<AcLogItemBase> tempCaches = getCaches();
        if (tempCaches == null || tempCaches.isEmpty()) return;
        flush(tempCaches);
        L.d("aclog#cache#flush size " + tempCaches.size());
    }

    /**
     * Items whose upload content is null or empty are dropped. Example: three items with
     * priorities 1, 2, 1 produce two add calls, one with two strings for priority 1 and one with a
     * single string for priority 2.
     */
    private void flush(List<AcLogItemBase> tempCaches){
        if (mAcLogPersist == null) return;
        Map<Integer, List<String>> priorityMapCaches = new HashMap<Integer, List<String>>();
        for (AcLogItemBase item : tempCaches) {
            String uploadContent = item.buildUploadContent();
            if (uploadContent == null || uploadContent.isEmpty()) continue;
            int priority = item.getPriority();
            List<String> caches = priorityMapCaches.get(priority);
            if (caches == null) {
                caches = new ArrayList<>();
                priorityMapCaches.put(priority, caches);
            }
            caches.add(uploadContent);
        }
        for (Map.Entry<Integer, List<String>> entry : priorityMapCaches.entrySet()) {
            mAcLogPersist.add(System.currentTimeMillis(), entry.getKey(), entry.getValue());
        }
    }
    private List<AcLogItemBase> getCaches() {
        List<AcLogItemBase> tempCaches;
        synchronized (this) {
            // Returns null for an empty buffer so that both callers skip the write.
            if (mCaches.size() == 0) return null;
            tempCaches = mCaches;
            mCaches = new ArrayList<>(mCacheMaxCount);
        }
        return tempCaches;
    }
}
