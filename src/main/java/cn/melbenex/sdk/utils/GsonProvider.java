package cn.melbenex.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The SDK's one Gson: only @Expose fields of a class are written and read (maps, lists and JSON
 * trees are written whole). The toJsonObject forms give null for anything that is not a JSON
 * object.
 */
public class GsonProvider {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * For example 5 gives 5, "a" gives "a" (quoted) and a map gives its JSON object.
     */
    public static JsonElement toJsonElement(Object value) {
        return GSON.toJsonTree(value);
    }

    public static JsonObject toJsonObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonObject toJsonObject(byte[] json) {
        return json == null ? null : toJsonObject(new String(json, StandardCharsets.UTF_8));
    }

    public static JsonObject toJsonObject(JSONObject json) {
        return json == null ? null : toJsonObject(json.toString());
    }
}
