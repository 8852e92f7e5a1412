/*
 * Single-method sink for ad results, keyed by the caller's callback id.
 */
package com.torbenix.unisdk.ralvidor;

import org.json.JSONObject;

public interface ProxyCallback {
    void onAsyncCallback(int callbackId, int status, JSONObject data, int error, String msg);
}
