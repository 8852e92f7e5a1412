package com.torbenix.fenvevio;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key/value store: one private preferences file shared by the bridge and the unisdk
 * adapters. It uses FenveVio's activity, so FenveVio must have been initialised first.
 */
public class EjoyPreference {
    private static final String PREF_FILE = "fenvevio_preference";

    private static SharedPreferences getPreferences() {
        return FenveVio.getInstance().getCtx().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "".
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * A missing key gives 0.
     */
    public static long getLong(String key) {
        return getPreferences().getLong(key, 0L);
    }

    public static void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }
}
