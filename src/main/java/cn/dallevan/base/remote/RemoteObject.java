/*
 * A request object for one request key. create looks up a RemoteRequest class in the registry and
 * initialises it with the parameters. requestAsync runs doRequest on the network pool. doRequest
 * builds an OkHttp client, sends a blocking POST and parses the body into a new instance of the
 * response class. The result goes to GetCallback. Stats are started in RemoteStat before the call,
 * and failure stats are ended here.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.log.LogHelper;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.dns.DnsConfig;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.taskpool.NetThreadPool;
import cn.dallevan.base.utils.StringUtil;

import java.io.IOException;
import java.util.List;

public class RemoteObject<T extends RemoteResponse> {
    public static final String DYNAMIC_REQUEST = "dynamic.request";
    private static final String TAG = "RemoteObject";
    private String requestKey;
    private RemoteRequest request;
    private Class<?> responseClass;

    public RemoteObject(String requestKey, RemoteRequest request,
                        Class<?> responseClass) {
        this.requestKey = requestKey;
        this.request = request;
        this.responseClass = responseClass;
    }

    /**
     * Passes null parameters, so request.init receives null.
     */
    public static <T extends RemoteResponse> RemoteObject<T> create(
            String requestKey,
            Class<?> outClass) {
        return create(requestKey, outClass, null);
    }

    public static <T extends RemoteResponse> RemoteObject<T> create(
            String requestKey,
            Class<?> outClass,
            SDKParams params) {
        RemoteRequest request = null;

        // An exception from the lookup is only printed, and the code falls back to the dynamic
        // request below.
        try {
            request = RemoteManager.getInstance().getRegistry().createRequest(requestKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If DYNAMIC_REQUEST is not registered either, request stays null and init throws
        // NullPointerException to the caller.
        if (request == null) {
            request = RemoteManager.getInstance().getRegistry().createRequest(DYNAMIC_REQUEST);
        }

        request.init(params);

        return new RemoteObject<T>(requestKey, request, outClass);
    }

    /**
     * Needs an accessible no-arg constructor. If instantiation fails it returns null. If parseBody
     * throws, it returns the instance already created, left in whatever state parsing reached.
     */
    @SuppressWarnings("unchecked")
    protected T parseResponse(byte[] body, EncryptSpec encryptSpec, String url) {
        T out = null;
        try {
            out = (T) responseClass.newInstance();
            out.parseBody(body, encryptSpec, url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Runs synchronously on the calling thread. Any exception in building, sending or parsing is
     * caught and logged, and a failure stat is recorded. The callback then gets a response object
     * parsed from the real body or from null.
     */
    protected void doRequest(RemoteObject.GetCallback<T> callback) {
        String url = null;
        T out = null;
        try {
            url = request.getURL(requestKey);

            RequestBody requestBody = request.getBody();
            // An empty URL or a null body skips the HTTP call and the stat start, and the method
            // falls through to parse a null body.
            if (!StringUtil.isEmpty(url) && requestBody != null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                boolean dnsOpen = SystemConfig.getInstance().getConfigObject(DnsConfig.class).isOpen();
                LogHelper.d(TAG, "dns >>> isDebugMode:" + RemoteManager.getInstance().isDebugMode()
                        + ", dnsOpen:" + dnsOpen);

                // The custom resolver is used only outside debug mode with DNS enabled. statStart
                // below still records the raw config flag, even in debug mode.
                if(!RemoteManager.getInstance().isDebugMode() && dnsOpen) {
                    builder.dns(RemoteManager.getInstance().getDns());
                }

                // Started before the call so that network interceptors can attach the target IP to
                // this URL's entry.
                RemoteManager.getInstance().getStat().statStart(url, dnsOpen);

                //添加外部配置的拦截器
                List<Interceptor> interceptors = RemoteManager.getInstance().getInterceptors();
                // A null interceptor list is treated as empty.
                int interceptorsSize = interceptors != null ? interceptors.size() : 0;
                // Added as network interceptors, which gives them access to chain.connection(),
                // which RemoteNetworkInterceptor depends on.
                for (int i = 0; i < interceptorsSize; i++) {
                    builder.addNetworkInterceptor(interceptors.get(i));
                }
                OkHttpClient client = builder.build();

                RemoteLog.info("RemoteObject >> runHttpRequest, url:" + url);

                // Every request is a POST with the User-Agent header set to "FT".
                Request okHttpRequest = new Request.Builder().url(url).post(requestBody).header("User-Agent", "FT").build();

                Response response = client.newCall(okHttpRequest).execute();
                ResponseBody responseBody = response.body();
                // The HTTP status is not checked; whatever body comes back is handed to the
                // response class to interpret.
                out = parseResponse(responseBody.bytes(), request.getEncryptSpec(), url);
                responseBody.close();
            }
        } catch (final IOException e) {
            LogHelper.w(e.getMessage());
            e.printStackTrace();
            // 5001007 marks I/O failures and 5001008 marks any other throwable. If getURL itself
            // threw, url is null and statEndFailed returns without reporting.
            RemoteManager.getInstance().getStat().statEndFailed(url, 5001007,
                    e.getMessage(), -1, "");

        } catch (final Throwable e) {
            LogHelper.w(e.getMessage());
            e.printStackTrace();
            RemoteManager.getInstance().getStat().statEndFailed(url, 5001008,
                    e.getMessage(), -1, "");
        }

        // A null body lets the response class build its own failure state, so the callback gets an
        // object rather than null whenever instantiation works.
        if (out == null) {
            out = parseResponse(null, request.getEncryptSpec(), url);
        }

        callback.done(out);
    }

    /**
     * The callback runs on the pool thread, not the caller's thread.
     */
    public void requestAsync(final RemoteObject.GetCallback<T> callback) {
        NetThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(callback);
            }
        });
    }

    @Override
    public String toString() {
        String out = "{";
        out += "RemoteRequest:" + request + ",";
        out += "ObjClass:" + responseClass.toString();
        out += "}";
        return out;
    }

    public interface GetCallback<T> {
        void done(T obj);
    }
}
