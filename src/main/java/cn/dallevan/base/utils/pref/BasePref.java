/*
 * Implements IPref on top of a SharedPreferences supplied by the subclass through target(). Each
 * write opens a new editor, changes one key and commits synchronously; reads go straight to the
 * preferences object. target() is called again on every operation, so the subclass decides whether
 * that object is cached.
 */
package cn.dallevan.base.utils.pref;

import android.content.SharedPreferences;

abstract class BasePref implements IPref
{
    public abstract SharedPreferences target();

    @Override
    public void put(String key, int value)
    {
        // commit blocks until written; its boolean result is ignored here and in the other
        // writers.
        target().edit().putInt(key, value).commit();
    }

    @Override
    public void put(String key, long value)
    {
        target().edit().putLong(key, value).commit();
    }

    @Override
    public void put(String key, boolean value)
    {
        target().edit().putBoolean(key, value).commit();
    }

    @Override
    public void put(String key, String value)
    {
        target().edit().putString(key, value).commit();
    }

    @Override
    public void put(String key, float value)
    {
        target().edit().putFloat(key, value).commit();
    }

    @Override
    public int get(String key, int defaultValue)
    {
        // SharedPreferences throws ClassCastException if the key holds a different type.
        return target().getInt(key, defaultValue);
    }

    @Override
    public long get(String key, long defaultValue)
    {
        return target().getLong(key, defaultValue);
    }

    @Override
    public boolean get(String key, boolean defaultValue)
    {
        return target().getBoolean(key, defaultValue);
    }

    @Override
    public String get(String key, String defaultValue)
    {
        return target().getString(key, defaultValue);
    }

    @Override
    public float get(String key, float defaultValue)
    {
        return target().getFloat(key, defaultValue);
    }

    @Override
    public SharedPreferences.Editor getEditor()
    {
        // The editor is returned uncommitted; the caller must commit or apply it.
        return target().edit();
    }

    @Override
    public void increaseIfExist(String key)
    {
        // -1 marks a missing key, so a stored -1 is also left unchanged; a stored 3 becomes 4.
        int value = get(key, -1);
        if (value != -1)
        {
            value++;
            put(key, value);
        }
    }

    @Override
    public void increase(String key)
    {
        // A missing key counts as 0 and becomes 1; the read and write are separate calls, not one
        // atomic step.
        int value = get(key, 0);
        put(key, value+1);
    }

    @Override
    public boolean contains(String key)
    {
        return target().contains(key);
    }

    @Override
    public void remove(String key)
    {
        target().edit().remove(key).commit();
    }

    @Override
    public void clear()
    {
        target().edit().clear().commit();
    }
}
