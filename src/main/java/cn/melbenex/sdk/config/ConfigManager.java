package cn.melbenex.sdk.config;

import android.util.Pair;

import cn.melbenex.sdk.utils.GsonProvider;
import cn.melbenex.sdk.utils.ReflectUtils;

import cn.dallevan.aclog.log.NGLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigManager {

    public interface ConfigListener {
        void onConfigChanged();
    }

    private static NGLog LOG = NGLog.createNGLog(ConfigManager.class.getName());
    private Map<String, Object> cache = new ConcurrentHashMap<>();
    private Gson gson = GsonProvider.getGson();

    private static final int DEFAULT_INDEX = 1;
    private static final int OVERRIDE_INDEX = 0;
    /**
     * Slot 0 holds the override config and slot 1 the default. Lookups walk the slots in index
     * order, so the override wins.
     */
    private final JsonObject[] configs = new JsonObject[2];

    private HashSet<ConfigListener> listeners = new HashSet<>();

    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addListener(ConfigListener listener) {
        if (listener == null)
            return;
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ConfigListener listener) {
        if (listener == null)
            return;
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T createInstance(Class<T> type) {
        T result = null;
        try {
            result = type.newInstance();
        } catch (Exception e) {
            LOG.w(e);
        }
        return result;
    }

    /**
     * 按顺序在覆盖配置和默认配置中查找key，返回找到的值及其所在的配置
     */
    private Pair<JsonElement, JsonObject> findConfigEntry(String key) {
        JsonElement entry = null;
        JsonObject obj = null;

        // The first non-null config containing the key wins, so a key found in the override config
        // comes from there even when the default also has it. Both pair members are null when no
        // config has the key.
        for (JsonObject config : configs) {
            if (config != null) {
                entry = config.get(key);
                if (entry != null) {
                    obj = config;
                    break;
                }
            }
        }
        return new Pair<>(entry, obj);
    }

    private JsonElement findConfigElement(String key) {
        return findConfigEntry(key).first;
    }

    private <T> T getConfigValue(String key, Class<T> valueType) {
        Pair<JsonElement, JsonObject> pair = findConfigEntry(key);
        JsonElement entry = pair.first;
        // A missing key yields a fresh no-arg instance, or null if construction fails.
        if (entry == null) {
            return createInstance(valueType);
        }

        // 数组类型的值按所在的整个配置对象解析
        if (entry.isJsonArray()) {
            JsonObject obj = pair.second;
            return gson.fromJson(obj, valueType);
        } else {
            return gson.fromJson(entry, valueType);
        }
    }


    public void clearCache() {
        cache.clear();
    }

    /**
     * 设置默认配置
     */
    public synchronized void setDefaultConfig(JsonObject config) {
        // The cache is cleared before the swap so values parsed from the old config are not served
        // afterwards.
        cache.clear();
        configs[DEFAULT_INDEX] = config;

        // Listeners run on the caller's thread while the listeners lock is held. They are notified
        // from a copy of the set, so adding or removing a listener inside onConfigChanged applies
        // to the next change.
        synchronized (listeners) {
            for (ConfigListener listener : new HashSet<>(listeners)) {
                listener.onConfigChanged();
            }
        }
    }

    /**
     * 设置覆盖配置
     */
    public synchronized void setOverrideConfig(JsonObject config) {
        cache.clear();
        configs[OVERRIDE_INDEX] = config;
        synchronized (listeners) {
            for (ConfigListener listener : new HashSet<>(listeners)) {
                listener.onConfigChanged();
            }
        }
    }

    /**
     * 获取默认配置
     */
    public JsonObject getDefaultConfig() {
        return configs[DEFAULT_INDEX];
    }

    /**
     * A null or empty name and a null type return null, not def. A plain Class must be primitive
     * or boxed; other Types pass through.
     */
    public synchronized <T> T getObject(String name, Type type, T def) {
        if (null == name || name.isEmpty())
            return null;
        if (null == type)
            return null;

        if (type instanceof Class<?>) {
            Class<?> cls = (Class<?>) type;
            if (!ReflectUtils.isPrimitiveType(cls) && !ReflectUtils.isBoxedType(cls))
                return null;
        }

        // The cache is keyed by name and type, so a cached value is only returned for the type it
        // was parsed as.
        String cacheKey = name + "|" + type;
        Object obj = cache.get(cacheKey);
        if (null != obj) {
            return (T) obj;
        }

        JsonElement entry = findConfigElement(name);
        if (null != entry) {
            T value = gson.fromJson(entry, type);
            if (null != value)
                cache.put(cacheKey, value);
            return value;
        }
        return def;
    }

    /**
     * 获取注解配置
     */
    public synchronized <T> T getAnnotatedObject(Class<T> valueType) {
        if (null == valueType)
            return null;
        if (ReflectUtils.isBoxedType(valueType) || ReflectUtils.isPrimitiveType(valueType))
            return null;

        // Only classes annotated with ConfigKey are resolved. The annotation value is the config
        // key, and the cache is shared with getObject.
        ConfigKey key = valueType.getAnnotation(ConfigKey.class);
        if (null == key)
            return null;

        String name = key.value();
        Object obj = cache.get(name);
        if (null != obj) {
            return (T) obj;
        }

        obj = getConfigValue(name, valueType);
        if (null != obj)
            cache.put(name, obj);
        return (T) obj;
    }

    /**
     * Class loading creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class InstanceHolder {
        private static ConfigManager INSTANCE = new ConfigManager();
    }
}
