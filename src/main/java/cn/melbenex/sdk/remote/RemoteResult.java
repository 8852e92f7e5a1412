package cn.melbenex.sdk.remote;

import cn.melbenex.sdk.crypto.CipherSpec;

/**
 * A remote object's reply, read from the bytes the server sent (null when the request failed).
 */
public interface RemoteResult {

    void onResponse(byte[] data, CipherSpec encryptSpec);

    boolean isSuccess();

    int getCode();

    String getMessage();

    String describeStatus();
}
