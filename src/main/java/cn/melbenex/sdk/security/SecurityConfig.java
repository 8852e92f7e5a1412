/*
 * Parses a remote response's data object, keeping its securityKey string, and reports success only
 * when that key is present and non-empty.
 */
package cn.melbenex.sdk.security;

import cn.melbenex.sdk.remote.RemoteResponseBase;
import cn.melbenex.sdk.utils.GsonProvider;

import com.google.gson.JsonObject;

public class SecurityConfig extends RemoteResponseBase {
    private String securityKey;

    public String getSecurityKey() {
        return securityKey;
    }

    @Override
    protected boolean parseData(JsonObject data) {
        securityKey = GsonProvider.getGson().fromJson(data.get("securityKey"), String.class);
        return (securityKey != null) && !securityKey.isEmpty();
    }
}
