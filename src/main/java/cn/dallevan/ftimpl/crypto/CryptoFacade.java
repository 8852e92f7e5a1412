/*
 * Wraps the SecurityManager singleton for one-shot encryption. Each encrypt call generates fresh
 * key material, stores it in a SessionKey together with its StringCodec-encoded form, and returns
 * that key paired with the ciphertext. The caller keeps the key for decryptWithSession. Decryption
 * can also take the two raw key arrays directly.
 */
package cn.dallevan.ftimpl.crypto;

import android.util.Pair;

import cn.dallevan.base.security.SecurityManager;
import cn.dallevan.base.security.SessionKey;
import cn.dallevan.base.security.StringCodec;

public class CryptoFacade {

    public Pair<SessionKey, byte[]> encrypt(String plainText) throws Exception {
        // String.getBytes() uses the platform default charset, so decrypted bytes must be decoded
        // with that same charset to get the text back.
        byte[] bytes = plainText.getBytes();
        return encryptBytes(bytes);
    }

    /**
     * 生成新的密钥对，保存其编码后的形式，并用其加密数据
     */
    public Pair<SessionKey, byte[]> encryptBytes(byte[] bytes) throws Exception {
        // New key material is generated on every call, so two encryptBytes calls never share a
        // key.
        SecurityManager.KeyMaterial keys = SecurityManager.getInstance().generateKeyMaterial();

        String keyAStr = StringCodec.getInstance().encodeToString(keys.getKeyA());
        String keyBStr = StringCodec.getInstance().encodeToString(keys.getKeyB());

        SessionKey sessionKey = new SessionKey(keys.getKeyA(), keys.getKeyB());
        sessionKey.setKeyA(keyAStr);
        sessionKey.setKeyB(keyBStr);

        // The key pair from the SessionKey getters must be kept with the ciphertext, because it is
        // the only way back to the plain bytes.
        byte[] ret = SecurityManager.getInstance().encrypt(bytes, sessionKey.getKeyA(), sessionKey.getKeyB());

        return Pair.create(sessionKey, ret);
    }

    public byte[] decryptWithSession(byte[] bytes, SessionKey sessionKey) {
        // A null array, an empty array or a null key each returns null before SecurityManager is
        // reached.
        if (bytes == null) return null;
        if (bytes.length == 0) return null;
        if (sessionKey == null) return null;
        return SecurityManager.getInstance().decrypt(bytes, sessionKey.getKeyA(), sessionKey.getKeyB());
    }

    public byte[] decrypt(byte[] cipherText, byte[] keyA, byte[] keyB) {
        return SecurityManager.getInstance().decrypt(cipherText, keyA, keyB);
    }

}
