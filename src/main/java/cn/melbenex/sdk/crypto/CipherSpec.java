package cn.melbenex.sdk.crypto;

import android.util.Base64;

/**
 * The key and iv one request was encrypted with (Base64 in the envelope), and how its body was
 * packed.
 */
public class CipherSpec {
    private final byte[] key;
    private final byte[] iv;
    private Encoding encoding = Encoding.RA;

    CipherSpec(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public String getKey() {
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    public String getIv() {
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    public void setEncoding(Encoding encoding) {
        this.encoding = encoding;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    byte[] key() {
        return key;
    }

    byte[] iv() {
        return iv;
    }
}
