package cn.dallevan.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Map to Bundle and back; values travel as their text.
 */
public class BundleUtils {

    /**
     * @return null for a null map
     */
    public static Bundle toBundle(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    /**
     * @return null for a null bundle
     */
    public static Map<String, String> toMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.put(key, value == null ? null : String.valueOf(value));
        }
        return map;
    }
}
