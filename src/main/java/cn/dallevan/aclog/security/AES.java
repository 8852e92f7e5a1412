/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, optionally wrapped as
 * Android Base64 text. The Base64 methods delegate to encrypt and decrypt. Those build the key
 * from a 16-character string and take the IV from the IV constant, so data only decrypts with the
 * same key and this IV. Bad keys and cipher errors come back as null rather than as exceptions.
 */
package cn.dallevan.aclog.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 */

public class AES {

    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Used as the CBC IV in both directions; changing it makes earlier ciphertext undecryptable.
     */
    private static final String IV = "qws871bz73msl9x8";
    public static final String KEY = "PLACEHOLDER_KEY_";

    public static String encryptToBase64Str(byte[] s, String key) {
        // Base64.DEFAULT output wraps lines and ends with a line break; the three-argument
        // overload takes other flags.
        return encryptToBase64Str(s, key, Base64.DEFAULT);
    }

    public static String encryptToBase64Str(byte[] s, String key, int base64Flags) {
        byte[] bytes = encrypt(s, key);
        if(bytes == null)
            return null;
        return Base64.encodeToString(bytes, base64Flags);
    }

    public static byte[] encrypt(byte[] s, String key) {
        // The check counts chars: 16 ASCII chars give the 16 key bytes AES needs, and any other
        // length returns null.
        if(key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
            // PKCS5 always adds 1 to 16 padding bytes, so 20 input bytes give 32 output bytes, and
            // 16 also give 32.
            byte[] encrypted = cipher.doFinal(s);
            return encrypted;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decryptBase64Str(String s, String key) {
        return decryptBase64Str(s, key, Base64.DEFAULT);
    }

    public static byte[] decryptBase64Str(String s, String key, int base64Flags) {
        byte[] bytes = Base64.decode(s, base64Flags);
        if(bytes == null)
            return null;
        return decrypt(bytes, key);
    }

    public static byte[] decrypt(byte[] s, String key) {
        if(key == null || key.length() != 16) {
            return null;
        }
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV.getBytes()));
            byte[] original = cipher.doFinal(s);
            return original;
        } catch (Exception e) {
            return null;
        }
    }
}
