package cn.melbenex.sdk.crypto;

import android.util.Pair;

import cn.dallevan.aclog.log.NGLog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body under a fresh key and iv (CipherRegistry's suite) and decrypts its reply
 * with the same. Failures give null.
 */
public class Codec {
    private static final NGLog LOG = NGLog.createNGLog(Codec.class.getName());
    private final SecureRandom random = new SecureRandom();

    public Pair<CipherSpec, byte[]> encrypt(byte[] data) {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        CipherSpec spec = new CipherSpec(key, iv);
        try {
            return new Pair<CipherSpec, byte[]>(spec, cipher(Cipher.ENCRYPT_MODE, spec).doFinal(data));
        } catch (Exception e) {
            LOG.w(e);
        }
        return null;
    }

    public byte[] decrypt(byte[] data, CipherSpec spec) {
        try {
            return cipher(Cipher.DECRYPT_MODE, spec).doFinal(data);
        } catch (Exception e) {
            LOG.w(e);
        }
        return null;
    }

    private static Cipher cipher(int mode, CipherSpec spec) throws Exception {
        Cipher cipher = Cipher.getInstance(CipherRegistry.getInstance().getTransformation());
        cipher.init(mode, new SecretKeySpec(spec.key(), "AES"), new IvParameterSpec(spec.iv()));
        return cipher;
    }
}
