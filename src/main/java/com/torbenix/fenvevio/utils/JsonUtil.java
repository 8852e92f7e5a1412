/*
 * Null-tolerant wrappers around org.json: every put helper routes through pubObject, which skips a
 * null object or empty key and logs instead of throwing, and the parsers fall back to an empty
 * array or object for empty or malformed text. getString likewise returns the given default
 * instead of throwing.
 */
package com.torbenix.fenvevio.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static void putString(JSONObject object, String key, String value) {
        pubObject(object, key, value);
    }

    /**
     * A missing key makes getString throw, so def_val is returned and the stack trace is printed.
     */
    public static String getString(JSONObject object, String key, String def_val) {
        if(object == null || TextUtils.isEmpty(key)){
            return def_val;
        }
        String ret = def_val;
        try {
            ret = object.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void putInt(JSONObject object, String key, int value) {
        pubObject(object, key, value);
    }

    public static void putLong(JSONObject object, String key, long value) {
        pubObject(object, key, value);
    }

    public static void putJSONObject(JSONObject object, String key, JSONObject value) {
        pubObject(object, key, value);
    }

    /**
     * The empty array created first is kept when parsing fails, so callers never get null; for
     * example "[1,2" yields [].
     */
    public static JSONArray toJSONArray(String jsonString) {
        JSONArray jsonArray = new JSONArray();
        if (TextUtils.isEmpty(jsonString)) {
            return jsonArray;
        } else {
            try {
                jsonArray = new JSONArray(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Same fallback as toJSONArray: "{bad" or an empty string yields {}.
     */
    public static JSONObject toJSONObject(String jsonString) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(jsonString)) {
            return jsonObject;
        } else {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Shared by all put helpers; org.json's put throws JSONException for a non-finite number such
     * as Double.NaN, which is logged here and leaves object unchanged.
     */
    public static void pubObject(JSONObject object, String key, Object value) {
        if(object == null || TextUtils.isEmpty(key)){
            return;
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
