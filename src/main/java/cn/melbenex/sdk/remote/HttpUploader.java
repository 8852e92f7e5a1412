/*
 * Sends one log body to the API server and reports the outcome through a ResponseHandler callback.
 * The body is expected to be gzipped already, since the request labels it so but nothing here
 * compresses it.
 */
package cn.melbenex.sdk.remote;

import cn.melbenex.sdk.core.XDataSdkImpl;
import cn.melbenex.sdk.core.upload.UploadManager;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.net.ResponseHandler;

import cn.dallevan.aclog.log.NGLog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

/**
 * Posts a gzipped log body to the configured API server (AgaConfig.apiServer) on the caller's
 * thread. A network error is tried again up to retryCount times; while reporting is off
 * (UploadManager) nothing is sent and the upload fails.
 */
public class HttpUploader {
    private static final NGLog LOG = NGLog.createNGLog(HttpUploader.class.getName());
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void upload(byte[] data, ResponseHandler.ResponseCallback callback) {
        if (!UploadManager.getInstance().isEnabled()) {
            callback.onFailed("reporting is off");
            return;
        }
        // The config is read once, so every attempt uses the same apiServer and retryCount even if
        // the config changes during the loop.
        AgaConfig config = XDataSdkImpl.getInstance().getConfig();
        // attempt starts at 0, so retryCount 2 allows three sends: attempts 0 and 1 fail and loop
        // again, and attempt 2 meets 2 >= 2 and reports the failure. Retries follow at once, with
        // no pause.
        for (int attempt = 0; ; attempt++) {
            try {
                Request request = new Request.Builder()
                        .url(config.apiServer)
                        .post(RequestBody.create(TEXT, data))
                        .header("Content-Encoding", "gzip")
                        .header("User-Agent", "AGA")
                        .build();
                Response response = CLIENT.newCall(request).execute();
                try {
                    // An IOException while handle reads the reply body also reaches the catch and
                    // is retried; handle calls the callback only after the body is read.
                    ResponseHandler.handle(response, callback);
                } finally {
                    // Closing in finally frees the connection even when handle or the callback
                    // throws.
                    response.close();
                }
                // Any reply ends the loop, whatever its HTTP status; handle reports a non-2xx
                // reply as a failure, and it is not retried.
                return;
            } catch (IOException e) {
                LOG.w("upload to " + config.apiServer + " failed: " + e.getMessage());
                if (attempt >= config.retryCount) {
                    callback.onFailed(e.getMessage());
                    return;
                }
            }
        }
    }
}
