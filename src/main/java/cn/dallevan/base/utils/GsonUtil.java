/*
 * Holds one shared Gson instance and parsing helpers that turn strings or bytes into a JsonObject,
 * giving null instead of throwing on empty or invalid input. QuietJson wraps a parsed object with
 * typed getters that log a warning and fall back to a default when a key is missing or has the
 * wrong type. getSystemConfigStr reads one string value from SystemConfig's primary config.
 */
package cn.dallevan.base.utils;

import android.text.TextUtils;

import cn.dallevan.base.config.SystemConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import cn.dallevan.base.log.LogHelper;

import java.io.StringReader;

public class GsonUtil {

    private static final String TAG = "gson#";

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .excludeFieldsWithoutExposeAnnotation().create();

    public static Gson gson() {
        return GSON;
    }

    public static JsonObject toJsonTree(Object obj) {
        // getAsJsonObject throws if obj does not serialize to a JSON object, for example a String
        // or a collection.
        return GSON.toJsonTree(obj).getAsJsonObject();
    }

    public static JsonObject toJsonObject(String str) {

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonReader reader = new JsonReader(new StringReader(str));
            // Malformed text, or valid JSON whose top level is not an object such as an array,
            // throws and is caught, giving null.
            return parser.parse(reader).getAsJsonObject();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static QuietJson toQuietJson(String str) {

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonReader reader = new JsonReader(new StringReader(str));
            JsonObject json = parser.parse(reader).getAsJsonObject();
            return new QuietJson(json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JsonObject toJsonObject(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }

        // The bytes are decoded with the platform default charset.
        return toJsonObject(new String(data));
    }

    public static String getSystemConfigStr(String key) {
        JsonObject primaryJson = SystemConfig.getInstance().getPrimaryConfig();
        if (primaryJson != null) {
            // Re-parses the config from its JSON text, so the lookup works on a freshly built
            // object rather than the one SystemConfig holds.
            primaryJson = toJsonObject(primaryJson.toString());
        }

        if (primaryJson == null) {
            return null;
        }

        JsonElement element = primaryJson.get(key);
        if (element != null) {
            // A missing key gives null, but exceptions from getAsString on a found element reach
            // the caller.
            return element.getAsString();
        }
        return null;
    }

    public static class QuietJson {

        private JsonObject mJson;

        public QuietJson(JsonObject json) {
            mJson = json;
        }

        public String getAsString(String key, String defValue) {
            try {
                // A missing key makes get return null and this call throw NullPointerException,
                // which is caught, so absent and mistyped values both end in defValue.
                return mJson.get(key).getAsString();
            } catch (Throwable t) {
                LogHelper.w(TAG, "gson getAsString key:" + key + ", ex:" + t.getMessage());
            }
            return defValue;
        }

        public boolean getAsBoolean(String key) {
            try {
                return mJson.get(key).getAsBoolean();
            } catch (Throwable t) {
                LogHelper.w(TAG, "gson getAsBoolean key:" + key + ", ex:" + t.getMessage());
            }
            return false;
        }

        public int getAsInt(String key, int defValue) {
            try {
                return mJson.get(key).getAsInt();
            } catch (Throwable t) {
                LogHelper.w(TAG, "gson getAsInt key:" + key + ", ex:" + t.getMessage());
            }
            return defValue;
        }

        public long getAsLong(String key, long defValue) {
            try {
                return mJson.get(key).getAsLong();
            } catch (Throwable t) {
                LogHelper.w(TAG, "gson getAsLong key:" + key + ", ex:" + t.getMessage());
            }
            return defValue;
        }

    }

}
