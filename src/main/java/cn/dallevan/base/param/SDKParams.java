/*
 * A mutable string-keyed bag of untyped values backed by a HashMap. put returns this so calls can
 * be chained. get casts to the caller's type and falls back to a default value. The static get
 * also accepts a null bag.
 */
package cn.dallevan.base.param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams {
    private Map<String, Object> values = new HashMap<String, Object>();

    public SDKParams() {
    }

    /**
     * Copies the mappings only; the value objects are shared with the source. A null or empty
     * source leaves this bag empty.
     */
    public SDKParams(SDKParams params) {
        if (params != null && !params.isEmpty()) {
            values.putAll(params.values);
        }
    }

    public SDKParams(String key, Object value) {
        values.put(key, value);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment. A key stored with a null value returns defValue even though contains reports
     * true.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object val = values.get(key);
        return val == null ? defValue : (T) val;
    }

    public String toString() {
        return values.toString();
    }

    public static <T> T get(SDKParams params, String key, T defValue) {
        if (params == null) {
            return defValue;
        }

        return params.get(key, defValue);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /**
     * Returns a live view: calling remove on the iterator deletes entries from this bag.
     */
    public Iterator<Map.Entry<String, Object>> iterator() {
        if(values!=null){
            return values.entrySet().iterator();
        }
        return null;
    }
}
