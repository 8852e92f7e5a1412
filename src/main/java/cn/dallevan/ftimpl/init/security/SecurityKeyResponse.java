/*
 * Keeps the key string from the reply's data; parseJson reports success only when a "key" member
 * was read, so a missing data object or member fails the parse.
 */
package cn.dallevan.ftimpl.init.security;

import com.google.gson.JsonObject;

import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply to "system.getSecurityKey": data {"key": "<version>:<base64 X.509 RSA public key>"}.
 */
public class SecurityKeyResponse extends BaseResponse {
    private String key;

    @Override
    protected boolean parseJson(JsonObject json) {
        key = json == null ? null : new GsonUtil.QuietJson(json).getAsString("key", null);
        return key != null;
    }

    public String getKey() {
        return key;
    }
}
