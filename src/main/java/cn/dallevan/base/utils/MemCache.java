package cn.dallevan.base.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Hash Map Cache，value使用了软引用，可被 GC 回收。  
 * 
 *
 * @param <K>
 *            Hash Map Cache 中的 key
 * @param <V>
 *            Hash Map Cache中 value
 */
public class MemCache<K, V> {

    /** 缓存用的 hash表. */
    private final HashMap<K, CacheValue<K, V>> mCache =
        new HashMap<K, CacheValue<K, V>>();

    /** 检查引用队列中是否有元素. */
    private final ReferenceQueue<V> mRefQueue = new ReferenceQueue<V>();

    public MemCache() {
	super();
    }

    /**
     * 取值.
     * 
     * @param key
     *            键，不能为null
     * @return 对应值，不存在则返回null
     */
    public V get(K key) {
	// Collected entries are dropped first so the lookup does not find a dead reference.
	prune();
	CacheValue<K, V> ref = mCache.get(key);
	if (null != ref) {
	    final V val = ref.get();
	    if (null != val) {
		return val;
	    } else {
		// The value was collected but its reference is not queued yet, so the entry is removed
		// now.
		mCache.remove(key);
	    }
	}
	return null;
    }

    /**
     * 放值.
     * 
     * @param key
     *            键不能为null
     * @param value
     *            可以为null
     */
    public void put(K key, V value) {
	prune();
	// A null value is stored as an empty reference, so get treats it as absent and removes it.
	CacheValue<K, V> valRef = new CacheValue<K, V>(key, value, mRefQueue);
	mCache.put(key, valRef);
    }
    
    /**
     * 移除值.
     * 
     * @param key
     *            键不能为null
     * @return 如果存在则返回
     */
    public V remove(K key) {
	prune();
	CacheValue<K, V> valRef = mCache.remove(key);
	if (valRef != null) {
	    V value = valRef.get();
	    if(value != null)
	    {
		return value;
	    }
	}
	return null;
    }

    /**
     * No prune here, so entries whose values were already collected may still be counted.
     */
    public int size() {
	return mCache.size();
    }

    public void clear() {
	// Draining the queue stops references from the cleared entries from later removing new entries
	// under the same keys.
	while (mRefQueue.poll() != null) {
	    // skip
	}
	mCache.clear();
    }

    @SuppressWarnings("unchecked")
    private void prune() {
	CacheValue<K, V> cacheValue;
	// 检查value的软引用有没有被GC回收，软引用被回收，key也要从hashmap中清除
	while ((cacheValue = (CacheValue<K, V>) mRefQueue.poll()) != null) {
	    K key = cacheValue.key.get();
	    if (key != null && mCache.get(key) == cacheValue) {
		mCache.remove(key);
	    }
	}
    }

    /**
     * Hash Map Cache Value 中 value 的封装.
     * 
     * @param <Key>
     *            value 中key的引用
     * @param <Value>
     *            真正的value
     */
    private static class CacheValue<Key, Value> extends SoftReference<Value> {
	
	/**
	 * Held weakly so a queued reference does not keep its key alive.
	 */
	private final WeakReference<Key> key;

        public CacheValue(Key key, Value referent, ReferenceQueue<? super Value> q) {
            super(referent, q);
            this.key = new WeakReference<Key>(key);
        }
    }
}
