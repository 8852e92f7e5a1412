package cn.melbenex.sdk.remote;

import cn.melbenex.sdk.crypto.CipherSpec;

import okhttp3.RequestBody;

/**
 * Builds one remote object's request: its URL and encrypted body, and the spec its reply is
 * decrypted with.
 */
public interface RequestSource {

    void init(RequestOptions options);

    String buildUrl(String resourceName);

    RequestBody buildBody();

    CipherSpec getSpec();
}
