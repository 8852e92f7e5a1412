/*
 * A typed key-value store contract mirroring SharedPreferences: one put/get pair per primitive
 * type, removal and clearing, a raw editor for batched edits, and two int counter helpers.
 */
package cn.dallevan.base.utils.pref;

import android.content.SharedPreferences;

public interface IPref
{
    void remove(String key);

    void clear();

    boolean contains(String key);

    void put(String key, int value);

    void put(String key, long value);

    void put(String key, boolean value);

    void put(String key, String value);

    void put(String key, float value);

    int get(String key, int defaultValue);

    long get(String key, long defaultValue);

    boolean get(String key, boolean defaultValue);

    String get(String key, String defaultValue);

    float get(String key, float defaultValue);

    SharedPreferences.Editor getEditor();

    void increaseIfExist(String key);

    /**
     * Starts from 0 when the key is missing.
     */
    void increase(String key);
}
