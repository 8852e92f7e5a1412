package cn.melbenex.sdk.crypto;

import android.util.Pair;

import cn.dallevan.aclog.log.NGLog;
import cn.dallevan.base.security.CryptoManager;

/**
 * Encrypts a request body under a fresh key and iv (CipherRegistry's suite) and decrypts its reply
 * with the same. Failures give null.
 */
public class Codec {
    private static final NGLog LOG = NGLog.createNGLog(Codec.class.getName());

    public Pair<CipherSpec, byte[]> encrypt(byte[] data) {
        CryptoManager.WrappedKeys keys = CryptoManager.getInstance().generateKeys();
        CipherSpec spec = new CipherSpec(keys.getEncKey(), keys.getEncIv());
        try {
            return new Pair<CipherSpec, byte[]>(spec, CryptoManager.getInstance().encrypt(data, spec.key(), spec.iv()));
        } catch (Exception e) {
            LOG.w(e);
        }
        return null;
    }

    public byte[] decrypt(byte[] data, CipherSpec spec) {
        return CryptoManager.getInstance().decrypt(data, spec.key(), spec.iv());
    }
}
