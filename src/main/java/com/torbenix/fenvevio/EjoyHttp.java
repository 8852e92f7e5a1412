/*
 * Bridges script-side HTTP requests to a single lazily created AsyncHttpClient and reports each
 * result back under its callback id. get and post read url and params from the request object. A
 * non-empty params.file switches to a download handler that writes the body to that file, once
 * testFile has made sure the path can be created. Every handler turns its outcome into a JSON
 * object with status and flattened headers and passes it, with any body bytes, to
 * LuaCall.onAsyncCallResponse; file downloads also emit HTTP_EVENT progress callbacks that end
 * with received -1.
 */
package com.torbenix.fenvevio;

import com.torbenix.fenvevio.http.AddCAHandler;
import com.torbenix.fenvevio.http.AsyncHttpClient;
import com.torbenix.fenvevio.http.FileHttpResponseHandler;
import com.torbenix.fenvevio.http.HttpRequestMethod;
import com.torbenix.fenvevio.http.HttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class EjoyHttp {
    public static String HTTP_EVENT = "HTTP_EVENT";
    public static String TAG = "EJOY HTTP";

    private static AsyncHttpClient clientInstance = null;
    /**
     * Without params.file the body comes back in memory through EjoyHttpHandler. With it, the
     * download goes to that file, using kps_limit (default 0) and interval_limit (default 1.0). If
     * testFile fails, it has already answered cbid and no request is sent. The buf argument is not
     * passed on for GET.
     */
    public static void get(final int cbid, final JSONObject t, final byte[] buf) {
        AsyncHttpClient client = getConfigedClient();
        String url = t.optString("url");
        JSONObject params = t.optJSONObject("params");
        String file = params.optString("file");
        if(file.equals("")){
            client.request(HttpRequestMethod.GET, url, params, null, new EjoyHttpHandler(cbid));
        } else {
            File f = testFile(file, cbid);
            if (f != null) {
                double kpsLimit = params.optDouble("kps_limit", 0);
                float progressInterval = (float)params.optDouble("interval_limit", 1.0);
                client.request(HttpRequestMethod.GET, url, params, null, new EjoyFileHttpHandler(cbid, f, kpsLimit, progressInterval));
            }
        }
    }

    /**
     * Same split as get, except that buf is sent as the request body. The file handler always gets
     * kpsLimit 0.0 and progressInterval 1.0f, the values get falls back to when its params leave
     * them out.
     */
    public static void post(final int cbid, final JSONObject t, final byte[] buf) {
        AsyncHttpClient client = getConfigedClient();
        String url = t.optString("url");
        JSONObject params = t.optJSONObject("params");
        String file = params.optString("file");
        if(file.equals("")){
            client.request(HttpRequestMethod.POST, url, params, buf, new EjoyHttpHandler(cbid));
        } else {
            File f = testFile(file, cbid);
            if (f != null) {
                client.request(HttpRequestMethod.POST, url, params, buf, new EjoyFileHttpHandler(cbid, f, 0.0, 1.0f));
            }
        }
    }

    /**
     * p.name and the certificate bytes in buf go to the client. If "name" is absent, the exception
     * is printed and this cbid gets a failure response.
     */
    public static void addCert(final int cbid, final JSONObject p, byte[] buf) {
        AsyncHttpClient client = getConfigedClient();

        try {
            String path = p.getString("name");
            client.addCert(path, buf, new EjoyAddCAHandler(cbid));
        }
        catch (Exception e) {
            e.printStackTrace();
            new EjoyAddCAHandler(cbid).onFailure();
        }
    }

    /**
     * Keeps only the first value of each header. A null map gives an empty object. An entry whose
     * value list is empty or null, or whose put fails, throws inside the try and is skipped, so
     * one bad header does not lose the rest.
     */
    private static JSONObject headersToJson(Map<String, List<String>> headers) {
        JSONObject headerNode = new JSONObject();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                try {
                    headerNode.put(entry.getKey(), entry.getValue().get(0));
                } catch (Exception e) {
                    // ignore the exception
                }
            }
        }
        return headerNode;
    }

    /**
     * Answers an addCert call with {succ:true} or {succ:false}; addCert also builds one directly
     * to report its own failure.
     */
    static class EjoyAddCAHandler implements AddCAHandler {
        private int cbid;

        EjoyAddCAHandler(int cbid) {
            this.cbid = cbid;
        }

        @Override
        public void onSuccess() {
            try {
                JSONObject t = new JSONObject();
                t.put("succ", true);
                LuaCall.onAsyncCallResponse(cbid, t, null);
            }
            catch (JSONException ex) {
                // ignore the exception
            }
        }

        @Override
        public void onFailure() {
            try {
                JSONObject t = new JSONObject();
                t.put("succ", false);
                LuaCall.onAsyncCallResponse(cbid, t, null);
            }
            catch (JSONException ex) {
                // ignore the exception
            }
        }
    }

    /**
     * On every end path, sends the final response for cbid and then a progress-finished
     * HTTP_EVENT. The failure paths also delete the target file, so no partial download is left
     * behind.
     */
    static class EjoyFileHttpHandler extends FileHttpResponseHandler {
        private int cbid;
        public EjoyFileHttpHandler(int cbid, File file, double kpsLimit, float progressInterval) {
            super(file, kpsLimit, progressInterval);
            this.cbid = cbid;
        }

        @Override
        public void onSuccess(int statusCode, Map<String, List<String>> headers, File file) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", statusCode);
                rsp.put("headers", headersToJson(headers));
                LuaCall.onAsyncCallResponse(cbid, rsp, null);
                // Sent after the response, so the script receives status and headers before the
                // received -1 marker.
                sendProgressFinished();
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }

        @Override
        public void onFailure(int statusCode, Map<String, List<String>> headers, File file) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", statusCode);
                rsp.put("headers", headersToJson(headers));
                LuaCall.onAsyncCallResponse(cbid, rsp, null);
                sendProgressFinished();
                // this.file is the handler's target file, inherited from the base class; the
                // parameter named file shadows it here.
                this.file.delete();
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }

        /**
         * A transport error has no status line or headers, so status holds the negative code from
         * getErrorCode and headers is left out.
         */
        @Override
        public void onFailure(Throwable error) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", getErrorCode(error));
                LuaCall.onAsyncCallResponse(cbid, rsp, null);
                sendProgressFinished();
                file.delete();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Each progress report goes out as an HTTP_EVENT under the request's cbid, carrying the
         * file path, the bytes received so far and the content length.
         */
        @Override
        public void onProgressChanged(long received, long contentLength) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("file", file.getPath());
                rsp.put("received", received);
                rsp.put("total", contentLength);
                FenveVio.getInstance().onLuaCallback(HTTP_EVENT, cbid, rsp, null);
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }

        /**
         * received -1 marks the end of progress for this file. testFile sends the same marker when
         * the path can't be used, so listeners see one end signal on every path.
         */
        private void sendProgressFinished() {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("file", file.getPath());
                rsp.put("received", -1);
                FenveVio.getInstance().onLuaCallback(HTTP_EVENT, cbid, rsp, null);
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }
    }

    /**
     * The body bytes, or the error body, travel as the binary part of the response next to the
     * status and headers JSON.
     */
    static class EjoyHttpHandler extends HttpResponseHandler {
        private int cbid;
        public EjoyHttpHandler(int cbid) {
            this.cbid = cbid;
        }

        @Override
        public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] response) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", statusCode);
                rsp.put("headers", headersToJson(headers));
                LuaCall.onAsyncCallResponse(cbid, rsp, response);
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }
        @Override
        public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] errorResponse) {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", statusCode);
                rsp.put("headers", headersToJson(headers));
                LuaCall.onAsyncCallResponse(cbid, rsp, errorResponse);
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }

        /**
         * Mirrors the file handler's transport-error reply, without a progress marker because no
         * file is involved.
         */
        @Override
        public void onFailure(Throwable error)
        {
            try {
                JSONObject rsp = new JSONObject();
                rsp.put("status", getErrorCode(error));
                LuaCall.onAsyncCallResponse(cbid, rsp, null);
            }
            catch (JSONException ex) {
                //ignore the exception
            }
        }
    }

    /**
     * Checks the most specific type first. SocketTimeoutException is an InterruptedIOException,
     * and SSLException, UnknownHostException and SocketException are all IOExceptions, so
     * reordering the checks would hide their codes. For example, a timeout yields -1002, not
     * -1003, and a non-IO Throwable falls through to -1100.
     */
    static int getErrorCode(Throwable error) {
        int errorCode = -1100;
        if (error instanceof SSLException) {
            errorCode = -1001;
        } else if (error instanceof SocketTimeoutException) {
            errorCode = -1002;
        } else if (error instanceof InterruptedIOException) {
            errorCode = -1003;
        } else if (error instanceof UnknownHostException) {
            errorCode = -1004;
        } else if (error instanceof SocketException) {
            errorCode = -1005;
        } else if (error instanceof IOException) {
            errorCode = -1006;
        }
        return errorCode;
    }

    /**
     * Creates the client on first use; every request and addCert then go through this same
     * instance.
     */
    private static AsyncHttpClient getConfigedClient() {
        if(clientInstance == null)
            clientInstance = new AsyncHttpClient();
        return clientInstance;
    }

    /**
     * Checks that fname can be written: it creates any missing parent directories, then creates
     * and deletes the file itself. On success it returns the File. On IOException it answers cbid
     * with status 0 and message FILE_ERROR, sends the received -1 HTTP_EVENT, and returns null.
     */
    private static File testFile(String fname, int cbid) {
        File ff = new File(fname);
        try {
            File parent = ff.getParentFile();
            if(parent != null && !parent.exists())
                parent.mkdirs();
            ff.createNewFile();
            // The delete runs whether createNewFile made a new file or found one already there, so
            // an existing file at this path is removed before the download starts.
            ff.delete();
            return ff;
        }
        catch (IOException e) {
            e.printStackTrace();
            try {
                JSONObject t = new JSONObject();
                t.put("status", 0);
                t.put("message", "FILE_ERROR");
                LuaCall.onAsyncCallResponse(cbid, t, null);

                JSONObject rsp = new JSONObject();
                rsp.put("file", ff.getPath());
                rsp.put("received", -1);
                FenveVio.getInstance().onLuaCallback(HTTP_EVENT, cbid, rsp, null);
            }
            catch (JSONException ex) {
            }
            return null;
        }
    }
}
