/*
 * Keeps typed key-value data in memory for the life of the process through a single eagerly
 * created instance. Its constructor picks a map implementation and then scans PersistKey by
 * reflection to learn which class each key's value must have. The public static methods are
 * synchronized on the class and route to private helpers, which reject undeclared keys on write.
 */
package cn.dallevan.base.utils.persist;

import android.annotation.TargetApi;
import android.os.Build;

import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 按 PersistKey 声明的类型校验的内存键值存储
 */
public class PersistStore
{
    /**
     * Created when the class loads, so the reflection scan runs exactly once.
     */
    private static PersistStore instance = new PersistStore();

    /**
     * Stored values, guarded by the class lock that every public static method takes.
     */
    private Map<String, Object> values;

    /**
     * Key string to declared value class, filled only in the constructor.
     */
    private Map<String, Class>  valueTypes;

    private PersistStore()
    {
        // KITKAT is API 19, matching the TargetApi on initArrayMap; older devices and a failed
        // reflective load both fall back to HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (!initArrayMap())
            {
                values = new HashMap<String, Object>();
                valueTypes = new HashMap<String, Class>();
            }
        } else
        {
            values = new HashMap<String, Object>();
            valueTypes = new HashMap<String, Class>();
        }
        // getFields returns public fields only, which covers the public static final key
        // constants.
        Field[] fields = PersistKey.class.getFields();
        for (Field field : fields)
        {
            if (field.isAnnotationPresent(PersistKey.PersistType.class))
            {
                PersistKey.PersistType type = field.getAnnotation(PersistKey.PersistType.class);
                // The cast assumes each annotated field holds a String; an annotated field of
                // another type would throw ClassCastException here.
                String fieldValue = (String) ReflectionUtils.getFieldValue(
                    PersistKey.class,
                    field
                );
                Class classType = type.classType();
                valueTypes.put(fieldValue, classType);
            }
        }
    }

    @TargetApi(19)
    private boolean initArrayMap()
    {
        try
        {
            // If either newInstance call fails, false is returned and the caller replaces both
            // maps, so a half-assigned pair never survives.
            Class<?> classType = Class.forName("android.util.ArrayMap");
            values = (Map<String, Object>) classType.newInstance();
            valueTypes = (Map<String, Class>) classType.newInstance();
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A null value removes the key instead of storing it, so later get returns null and getOr
     * returns its default.
     */
    public synchronized static void put(String key, Object value)
    {
        if (value == null)
        {
            instance.remove(key);
        } else
        {
            instance.storeValue(key, value);
        }
    }

    /**
     * The default is returned only when nothing is stored; e.g. getOr(GAME_ID, 0) gives 0 before
     * any put. The cast is unchecked, so a wrong T fails at the caller.
     */
    public synchronized static <T> T getOr(String key, T value)
    {
        Object result = instance.loadValue(key);
        return result == null ? (T) value: (T) result;
    }

    private <T> T remove(String key)
    {
        return (T) values.remove(key);
    }

    public synchronized static <T> T get(String key)
    {
        return instance.loadValue(key);
    }

    private void storeValue(String key, Object value)
    {
        Check.d(key != null && key.length() > 0 && valueTypes.containsKey(key), "invalid key");
        // A null, empty or undeclared key is dropped without storing; put("unknown", 1) leaves the
        // map unchanged.
        if (key != null && key.length() > 0 && valueTypes.containsKey(key))
        {
            if (value != null)
            {
                Check.d(value.getClass().equals(valueTypes.get(key)), "mismatch class type");
                values.put(key, value);
            }
        }
    }

    private <T> T loadValue(String key)
    {
        try
        {
            // An ArrayIndexOutOfBoundsException from the map is treated as a missing key and
            // yields null.
            return (T) values.get(key);
        } catch (ArrayIndexOutOfBoundsException e)
        {
            return null;
        }
    }



    /**
     * Only values are cleared; valueTypes keeps the declared types, so every key stays writable
     * afterwards.
     */
    private static void clearAll()
    {
        instance.values.clear();
    }

}
