/*
 * Base callback for HttpClient.request. processResponse reads the status, length and headers from
 * the connection, pulls the body through readFrom and routes it to onSuccess or onFailure.
 * Subclasses override readFrom to change where the body goes.
 */
package com.torbenix.fenvevio.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public abstract class HttpResponseHandler {

    protected static int BUFFER_SIZE = 8192;

    abstract public void onSuccess(int statusCode, Map<String, List<String>> headers,
                                   byte[] responseBody);

    abstract public void onFailure(int statusCode, Map<String, List<String>> headers,
                                   byte[] responseBody);

    abstract public void onFailure(Throwable e);

    public void onStart(HttpURLConnection httpConn) {

    }

    public void onFinish(HttpURLConnection httpConn) {

    }

    public void onProgressChanged(long uploadedSize, long totalSize) {

    }

    /**
     * A null stream, as from a connection with no error body, yields an empty array. Progress is
     * reported with the size of each chunk read, not a running total.
     */
    protected byte[] readFrom(InputStream is, long contentLength) throws IOException {
        if (is == null) {
            return new byte[0];
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];

        int length = 0;
        while ((length = is.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, length);

            onProgressChanged(length, contentLength);
        }
        bos.flush();
        bos.close();

        return bos.toByteArray();
    }

    protected void processResponse(HttpURLConnection httpConn) {
        try {
            int statusCode = httpConn.getResponseCode();
            // getContentLength gives -1 when the length is unknown, and that value is passed on to
            // readFrom.
            long contentLength = httpConn.getContentLength();
            Map<String, List<String>> headers = httpConn.getHeaderFields();

            // Only 2xx codes count as success; other codes read the error stream instead.
            if (statusCode >= 200 && statusCode < 300) {
                onSuccess(statusCode, headers, readFrom(httpConn.getInputStream(), contentLength));
            } else {
                onFailure(statusCode, headers, readFrom(httpConn.getErrorStream(), contentLength));
            }
        } catch (IOException e) {
            // Read errors go to the Throwable overload, so the status-code callbacks are skipped.
            onFailure(e);
        }
    }

}
