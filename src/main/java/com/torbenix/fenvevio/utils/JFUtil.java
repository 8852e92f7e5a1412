package com.torbenix.fenvevio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an event through the JF adapter (XData), found by name so that a build without it still
 * runs: the event carries the action and the content's pairs, and goes to the server.
 */
public class JFUtil {
    private static final String JF_VENDOR = "com.torbenix.unisdk.jf.VendorSDK";

    public static void uploadEvent(String event, String action, Map<String, String> content) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        if (content != null) {
            params.putAll(content);
        }
        Class.forName(JF_VENDOR).getMethod("commitEvent", String.class, Map.class, boolean.class)
                .invoke(null, event, params, true);
    }
}
