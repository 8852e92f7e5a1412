package cn.dallevan.base.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置：本地配置与服务端下发的配置合成的主配置，以及从中读出的配置对象
 */
public class SystemConfig {
    private static final String TAG = "SystemConfig";
    private static final SystemConfig INSTANCE = new SystemConfig();

    private JsonObject primaryConfig;
    private final Map<Class<?>, Object> configObjects = new HashMap<>();

    public static SystemConfig getInstance() {
        return INSTANCE;
    }

    public static SystemConfig instance() {
        return INSTANCE;
    }

    public static SystemConfig config() {
        return INSTANCE;
    }

    public synchronized JsonObject getPrimaryConfig() {
        return primaryConfig;
    }

    /**
     * Replaces the primary config; config objects are read from it again on their next get.
     */
    public synchronized void setPrimaryConfig(JsonObject config) {
        primaryConfig = config;
        configObjects.clear();
    }

    public <T> T get(Class<T> clazz) {
        return getConfigObject(clazz);
    }

    /**
     * The config object for clazz, read from the member its @ConfigObj names: a JSON object gives
     * the fields, any other value is the class's field of that name (e.g. "route": [...]). Without
     * that member the class's defaults are returned; null only when clazz cannot be built.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getConfigObject(Class<T> clazz) {
        Object obj = configObjects.get(clazz);
        if (obj == null) {
            obj = readConfigObject(clazz);
            if (obj != null) {
                configObjects.put(clazz, obj);
            }
        }
        return (T) obj;
    }

    private <T> T readConfigObject(Class<T> clazz) {
        ConfigObj name = clazz.getAnnotation(ConfigObj.class);
        JsonElement element = null;
        if (name != null && primaryConfig != null) {
            element = primaryConfig.get(name.value());
        }
        try {
            if (element != null && !element.isJsonNull()) {
                if (!element.isJsonObject()) {
                    JsonObject wrapper = new JsonObject();
                    wrapper.add(name.value(), element);
                    element = wrapper;
                }
                T obj = GsonUtil.gson().fromJson(element, clazz);
                if (obj != null) {
                    return obj;
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "config " + name.value() + " invalid: " + e.getMessage());
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            LogHelper.w(TAG, "config class " + clazz.getName() + " cannot be built: " + e.getMessage());
        }
        return null;
    }
}
