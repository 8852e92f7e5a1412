package cn.dallevan.base.security;

/**
 * The key and iv a request body was encrypted with; the reply is decrypted with the same. The
 * encrypted forms are what is sent with the request.
 */
public class EncryptSpec {
    private final byte[] key;
    private final byte[] iv;
    private String encryptedKey;
    private String encryptedIv;
    private EncryptMode mode = EncryptMode.RA;

    public EncryptSpec(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public void setEncryptedIv(String encryptedIv) {
        this.encryptedIv = encryptedIv;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getEncryptedIv() {
        return encryptedIv;
    }

    public void setMode(EncryptMode mode) {
        this.mode = mode;
    }

    public EncryptMode getMode() {
        return mode;
    }
}
