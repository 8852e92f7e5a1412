/*
 * Downloads an HTTP response body straight into a file while throttling read speed through the
 * shared HttpLimitSpeed singleton. HttpResponseHandler.processResponse calls the overridden
 * readFrom, which streams to the file and returns null. The byte-array onSuccess and onFailure
 * therefore receive no body and forward to the File-based abstract callbacks that subclasses
 * implement.
 */
package com.torbenix.fenvevio.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public abstract class FileHttpResponseHandler extends HttpResponseHandler {


    protected File file;
    protected float interval_limit;
    protected double kps_limit;

    public FileHttpResponseHandler(File file, double kps_limit, float interval_limit)
    {
        this.file = file;
        // Sets the limit on the process-wide singleton, so creating any instance changes
        // throttling for every download that shares it.
        HttpLimitSpeed.GetInstance().SetLimit(kps_limit, interval_limit);
    }

    @Override
    public void onSuccess(int statusCode, Map<String, List<String>> headers,
                          byte[] responseBody) {

        onSuccess(statusCode, headers, file);

    }

    @Override
    public void onFailure(int statusCode, Map<String, List<String>> headers,
                          byte[] responseBody) {
        onFailure(statusCode, headers, file);
    }


    @Override
    protected  byte[] readFrom(InputStream is, long contentLength) throws IOException {
        if (is == null) {
            return null;
        }

        // Both success and error bodies are written here, because processResponse calls readFrom
        // for either stream; opening the stream overwrites any existing content of the file.
        OutputStream os = new FileOutputStream(file);
        long total = 0;
        int length = 0;
        byte[] buffer = new byte[HttpResponseHandler.BUFFER_SIZE];

        try {
            // Sleeping before the first read makes a new download wait if an earlier one has
            // already used up the current window's byte budget.
            HttpLimitSpeed.GetInstance().Sleep();
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, length);

                total += length;
                // Unlike the base class, this reports the running total of bytes written, so the
                // first argument grows towards contentLength.
                onProgressChanged(total, contentLength);
                HttpLimitSpeed.GetInstance().ReceiveBytes(length);
                HttpLimitSpeed.GetInstance().Sleep();
            }
            os.flush();
        } finally {
            os.close();
        }

        return null;
    }


    abstract public void onSuccess(int statusCode, Map<String, List<String>> headers, File file);

    abstract public void onFailure(int statusCode, Map<String, List<String>> headers, File file);

    abstract public void onFailure(Throwable e);

}
