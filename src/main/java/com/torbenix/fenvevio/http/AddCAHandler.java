package com.torbenix.fenvevio.http;

/**
 * Result of HttpClient.addCert. A duplicate cert id calls neither method.
 */
public interface AddCAHandler {
    void onSuccess();

    void onFailure();
}
