/*
 * One shared instance serves all callers. For per-request encryption, the key and iv come from
 * generateKeys and are passed explicitly to encrypt and decrypt. The one-argument forms derive
 * both from localKey and delegate to those. Only the three-argument encrypt throws; the other
 * three methods log a warning and return null on failure, so callers must check for null.
 */
package cn.dallevan.base.security;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AESUtil;
import cn.dallevan.base.utils.AppContextHelper;

/**
 * AES/CBC with a fresh key and iv per request (generateKeys); the one-argument forms keep local
 * files and assets, with a key made from the package name.
 */
public class CryptoManager {
    private static final String TAG = "CryptoManager";
    private static final CryptoManager INSTANCE = new CryptoManager();

    /**
     * One SecureRandom is shared by every generateKeys call.
     */
    private final SecureRandom random = new SecureRandom();

    public static CryptoManager getInstance() {
        return INSTANCE;
    }

    public WrappedKeys generateKeys() {
        // 16 bytes give an AES-128 key and an iv of exactly one CBC block.
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        random.nextBytes(key);
        random.nextBytes(iv);
        return new WrappedKeys(key, iv);
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * @return null when the data does not decrypt with this key and iv
     */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            // AESUtil uses the same AES/CBC/PKCS5Padding transformation as encrypt, so the two
            // round-trip.
            return AESUtil.getAESDecodeIV(key, iv, data);
        } catch (Exception e) {
            LogHelper.w(TAG, "decrypt failed: " + e.getMessage());
        }
        return null;
    }

    public byte[] encrypt(byte[] data) {
        try {
            byte[] local = localKey();
            // Any exception here becomes a logged null, including a NullPointerException from
            // localKey when no application context is found.
            return encrypt(data, Arrays.copyOf(local, 16), Arrays.copyOfRange(local, 16, 32));
        } catch (Exception e) {
            LogHelper.w(TAG, "encrypt failed: " + e.getMessage());
        }
        return null;
    }

    public byte[] decrypt(byte[] data) {
        try {
            byte[] local = localKey();
            // The inner decrypt already returns null on bad data, so this catch only covers
            // localKey failing.
            return decrypt(data, Arrays.copyOf(local, 16), Arrays.copyOfRange(local, 16, 32));
        } catch (Exception e) {
            LogHelper.w(TAG, "decrypt failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * SHA-256 of the package name: the first half is the key, the second the iv.
     */
    private static byte[] localKey() throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(AppContextHelper.appContext().getPackageName().getBytes("UTF-8"));
    }

    /**
     * The arrays are handed out as they are, not copied, so callers share and can change them.
     */
    public static class WrappedKeys {
        private final byte[] encKey;
        private final byte[] encIv;

        WrappedKeys(byte[] encKey, byte[] encIv) {
            this.encKey = encKey;
            this.encIv = encIv;
        }

        public byte[] getEncKey() {
            return encKey;
        }

        public byte[] getEncIv() {
            return encIv;
        }
    }
}
