/*
 * Null-tolerant helpers around org.json. The parsers return an empty container instead of throwing
 * on null, empty or malformed text, and getString falls back to a default. The put helpers skip a
 * null target or empty key and log a JSONException rather than rethrow it.
 */
package com.torbenix.unisdk.umeng.base;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * A parse failure leaves the empty array created first, so callers cannot tell bad input from
     * an empty list.
     */
    public static JSONArray toJSONArray(String argsStr) {
        JSONArray result = new JSONArray();

        if (TextUtils.isEmpty(argsStr)) {
            return result;
        }

        try {
            result = new JSONArray(argsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static JSONObject toJSONObject(String data) {
        JSONObject result = new JSONObject();

        if(TextUtils.isEmpty(data)) {
            return result;
        }

        try {
            result = new JSONObject(data);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns def when src is null, key is empty or the key is absent; a present non-string value
     * is coerced to its string form by getString.
     */
    public static String getString(JSONObject src, String key, String def) {
        if(src == null || TextUtils.isEmpty(key)){
            return def;
        }

        try {
            return src.getString(key);
        }catch (JSONException e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * Each typed put helper delegates to pubObject; with a null val, JSONObject.put removes any
     * existing mapping for key.
     */
    public static void putString(JSONObject target, String key, String val) {
        pubObject(target, key, val);
    }

    public static void putInt(JSONObject target, String key, int val){
        pubObject(target, key, val);
    }

    public static void putLong(JSONObject target, String key, long val) {
        pubObject(target, key, val);
    }

    public static void putJSONObject(JSONObject target, String key, JSONObject val) {
        pubObject(target, key, val);
    }

    public static void pubObject(JSONObject target, String key, Object val){
        if(target == null || TextUtils.isEmpty(key)){
            return;
        }

        try {
            target.put(key, val);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
