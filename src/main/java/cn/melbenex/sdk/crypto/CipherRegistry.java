package cn.melbenex.sdk.crypto;

/**
 * The cipher suite requests are sent under. Version 1: AES-128/CBC/PKCS5Padding with a fresh key
 * and iv per request, both carried in the request's envelope; the reply comes under the same.
 */
public class CipherRegistry {
    private static final CipherRegistry INSTANCE = new CipherRegistry();

    public static CipherRegistry getInstance() {
        return INSTANCE;
    }

    public int getVersion() {
        return 1;
    }
}
