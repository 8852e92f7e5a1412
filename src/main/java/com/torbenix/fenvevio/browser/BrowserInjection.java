/*
 * Holds a JSON object of injection items keyed by host suffix. For a URL it picks the item whose
 * key is the longest one its host ends with. Unparsable JSON leaves an empty object, so every
 * lookup returns null.
 */
package com.torbenix.fenvevio.browser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserInjection {
    private JSONObject jsonObject = new JSONObject();

    public BrowserInjection(String json) {
        try {
            this.jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns the item whose key is the longest suffix of the url's host
    public JSONObject getItemByUrl(String url) {
        String host;
        JSONObject result = null;
        try {
            // A malformed URL returns null before any key is checked.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        Iterator<String> i = this.jsonObject.keys();
        String matchedKey = "";
        try {
            while (i.hasNext()) {
                String key = i.next();
                // For host a.example.com, the keys example.com and a.example.com both match, and
                // the longer one wins in any order. Between equal-length keys the first one seen
                // stays, since the length test is strict. The check is a plain endsWith, so
                // ample.com matches too.
                if (matchKey(key, matchedKey, host)) {
                    result = this.jsonObject.getJSONObject(key);
                    matchedKey = key;
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    private boolean matchKey(String key, String longestMatchedKey, String hostname) {
        return matchHost(hostname, key) && matchLongest(longestMatchedKey, key);
    }

    private boolean matchHost(String hostName, String key) {
        return hostName.endsWith(key);
    }

    private boolean matchLongest(String longestMatchedKey, String key) {
        return key.length() > longestMatchedKey.length();
    }
}
