package com.torbenix.fenvevio.http;

/**
 * HTTP verbs for HttpClient.request. The constant name is sent as the request method, so each
 * name must be the verb itself.
 */
public enum HttpRequestMethod {
    GET,
    POST,
    PUT
}
