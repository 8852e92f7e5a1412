/*
 * Parses the browser option JSON into three public fields and keeps the defaults for missing keys
 * or unparsable input. Serializes compactMode and closeEventData back to JSON.
 */
package com.torbenix.fenvevio.browser;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserOption {
    public String closeEventData;
    public boolean compactMode = false;
    public boolean hideCloseBtn = false;

    public BrowserOption(String option) {
        JSONObject optionObj;
        // Assigned before parsing, so a parse failure still leaves an empty string rather than
        // null.
        this.closeEventData = "";
        try {
            optionObj = new JSONObject(option);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        this.compactMode = optionObj.optBoolean("compactMode", this.compactMode);
        this.hideCloseBtn = optionObj.optBoolean("hide_close_btn", this.hideCloseBtn);
        this.closeEventData = optionObj.optString("closeEventData", this.closeEventData);
    }

    /**
     * hideCloseBtn is not written, so parsing this output gives hideCloseBtn false.
     */
    public JSONObject toJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("compactMode", this.compactMode);
            ret.put("closeEventData", this.closeEventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public String toString() {
        JSONObject obj = toJSONObject();
        return obj.toString();
    }
}
