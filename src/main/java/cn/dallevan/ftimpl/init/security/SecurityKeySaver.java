package cn.dallevan.ftimpl.init.security;

import android.util.Base64;

import cn.dallevan.base.security.KeyManager;

/**
 * Makes the key from "system.getSecurityKey" ("<version>:<base64 key>") the one later requests'
 * keys are wrapped with.
 */
public class SecurityKeySaver {
    public void save(String key) throws Exception {
        int split = key.indexOf(':');
        int version = Integer.parseInt(key.substring(0, split));
        KeyManager.getInstance().setKey(version, Base64.decode(key.substring(split + 1), Base64.DEFAULT));
    }
}
