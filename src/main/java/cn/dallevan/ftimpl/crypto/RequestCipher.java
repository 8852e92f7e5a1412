/*
 * Encrypts request bodies with a freshly generated key and IV and decrypts response bodies with a
 * given key and IV. Each encrypt call asks CryptoManager for new keys, has KeyManager wrap the key
 * and IV into Base64 strings, and returns an EncryptSpec holding both forms with the ciphertext.
 * The decrypt overloads pass the ciphertext, key and IV straight to CryptoManager.
 */
package cn.dallevan.ftimpl.crypto;

import android.util.Pair;

import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.security.KeyManager;

/**
 * 请求密文对象构造与解析器
 */
public class RequestCipher {

    public RequestCipher() {
    }

    /**
     * 请求消息体加密
     *
     * @param plainText 明文
     * @return 值对：first => 元数据，second => 密文
     * @throws Exception
     */
    public Pair<EncryptSpec, byte[]> encrypt(String plainText) throws Exception {
        // getBytes() with no argument uses the platform default charset, so the bytes encrypted
        // depend on the device's default encoding.
        return encrypt(plainText.getBytes());
    }

    /**
     * 请求消息体加密
     *
     * @param plainBytes 明文
     * @return 值对：first => 元数据，second => 密文
     * @throws Exception
     */
    public Pair<EncryptSpec, byte[]> encrypt(byte[] plainBytes) throws Exception {
        // A new key and IV are made on every call, so no two requests share them; the spec keeps
        // the raw values for the local cipher and the wrapped Base64 values to send along.
        CryptoManager.WrappedKeys keys = CryptoManager.getInstance().generateKeys();
        String encKey = KeyManager.getInstance().encryptToBase64(keys.getEncKey());
        String encIv = KeyManager.getInstance().encryptToBase64(keys.getEncIv());

        EncryptSpec encSpec = new EncryptSpec(keys.getEncKey(), keys.getEncIv());
        encSpec.setEncryptedKey(encKey);
        encSpec.setEncryptedIv(encIv);

        byte[] cipherText = CryptoManager.getInstance().encrypt(plainBytes, encSpec.getKey(), encSpec.getIv());

        return Pair.create(encSpec, cipherText);
    }

    /***
     * 返回包密文解密
     *
     * @param cipherText 密文
     * @param spec       密钥元数据
     * @return 明文
     */
    public byte[] decrypt(byte[] cipherText, EncryptSpec spec) {
        // Null or empty ciphertext, or a null spec, yields null instead of an exception.
        if (cipherText == null || cipherText.length == 0 || spec == null) {
            return null;
        } else {
            return CryptoManager.getInstance().decrypt(cipherText, spec.getKey(), spec.getIv());
        }
    }

    /**
     * Unlike the spec overload, nothing is checked here before the call.
     */
    public byte[] decrypt(byte[] cipherText, byte[] key, byte[] iv) {
        return CryptoManager.getInstance().decrypt(cipherText, key, iv);
    }

}
