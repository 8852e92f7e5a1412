package com.torbenix.fenvevio.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs the synchronous HttpClient calls on background threads, so callers on the UI thread return
 * at once. The handlers are called on the worker thread; FenveVio posts what they send to Lua.
 */
public class AsyncHttpClient extends HttpClient {

    /**
     * Requests run in parallel, so a long download does not hold back other requests.
     */
    private static final ExecutorService requestExecutor = Executors.newCachedThreadPool();

    /**
     * Certificates are added one at a time, in the order they were asked for, because
     * HttpClient keeps them in a plain map.
     */
    private static final ExecutorService certExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void request(final HttpRequestMethod method, final String url, final JSONObject headers,
                        final byte[] body, final HttpResponseHandler httpResponse) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.request(method, url, headers, body, httpResponse);
            }
        });
    }

    @Override
    public void addCert(final String cert_id, final byte[] data, final AddCAHandler handler) {
        certExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AsyncHttpClient.super.addCert(cert_id, data, handler);
            }
        });
    }
}
