/*
 * Parses toast options from a JSON string and writes them back out. modal is the only option. It
 * defaults to false, stays false when the string is not valid JSON, and keeps that default when
 * the key is absent.
 */
package com.torbenix.fenvevio.toast;

import org.json.JSONException;
import org.json.JSONObject;

public class ToastOption {
    public boolean modal = false;

    public ToastOption(String optionStr) {
        JSONObject json;
        try {
            json = new JSONObject(optionStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // optBoolean also accepts the strings "true" and "false".
        modal = json.optBoolean("modal", modal);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("modal", modal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
