/*
 * Performs one POST call for a named resource and returns a parsed result object through a
 * callback. create fetches the RequestSource registered with ServiceLocator and initializes it
 * with options. executeAsync queues doRequest on the network executor, which takes the URL then
 * the body from the source, posts via OkHttp, and passes the reply bytes plus the source's
 * CipherSpec to a new instance of the result class. The callback is invoked in every case,
 * receiving a result decoded from null input when the request could not be made.
 */
package cn.melbenex.sdk.remote;

import android.text.TextUtils;

import cn.melbenex.sdk.crypto.CipherSpec;

import cn.dallevan.aclog.log.NGLog;
import cn.dallevan.base.thread.TaskExecutor;
import cn.dallevan.base.thread.task.NGRunnable;
import cn.dallevan.base.thread.task.NGRunnableEnum;
import cn.dallevan.base.thread.task.NGRunnablePriority;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

/**
 * 远程对象，由构造函数传入可用于处理请求URL和POST Body的RequestSource类完成序列化请求数据
 *
 * @param <T> 响应结果类型
 */
public class RemoteObject<T extends RemoteResult> {
    private static final String TAG = "RemoteObject";
    private static final NGLog LOG = NGLog.createNGLog(RemoteObject.class.getName());

    private RequestSource request;
    private String objectName;
    /**
     * Must have a no-arg constructor and be a subtype of T, because decodeObject creates it by
     * reflection with an unchecked cast.
     */
    private Class<?> objectClass;

    public RemoteObject(String name, RequestSource request, Class<?> objectClass) {
        this.objectName = name;
        this.request = request;
        this.objectClass = objectClass;
    }

    public static <T extends RemoteResult> RemoteObject<T> create(String name, Class<?> objectClass) {
        return create(name, objectClass, null);
    }

    /**
     * Throws IllegalArgumentException for an unregistered name; extra may be null and is passed to
     * the source's init as is.
     */
    public static <T extends RemoteResult> RemoteObject<T> create(String name, Class<?> objectClass, RequestOptions extra) {
        RequestSource request = ServiceLocator.getInstance().getRequestSource(name);
        if (request == null) {
            throw new IllegalArgumentException("Unknow Object name:"
                    + name
                    + ",Call RemoteRequestFactory.init method before create RemoteObject.");
        }

        request.init(extra);

        RemoteObject<T> t = new RemoteObject<T>(name, request, objectClass);

        return t;
    }

    /**
     * Returns null only if instantiation fails. An exception thrown by onResponse is logged, and
     * the partly filled instance is still returned.
     */
    protected T decodeObject(byte[] bytes, CipherSpec spec) {
        T t = null;
        try {
            t = (T) this.objectClass.newInstance();
            t.onResponse(bytes, spec);
        } catch (Throwable ex) {
            LOG.e(ex);
        }


        return t;
    }

    protected void doRequest(Callback<T> callback) {
        T obj = null;
        Response httpResponse = null;
        try {
            // buildUrl comes first because RemoteRequestImpl builds and caches the body there, so
            // buildBody returns that same body and getSpec its matching spec.
            String url = request.buildUrl(objectName);
            RequestBody body = request.buildBody();
            if (TextUtils.isEmpty(url) ||
                    body == null) {
                obj = null;
            } else {
                Request httpRequest = new Request.Builder()
                        .url(url)
                        .post(body)
                        .header("User-Agent", "AGA")
                        .build();

                OkHttpClient client = new OkHttpClient();

                Call call = client.newCall(httpRequest);
                httpResponse = call.execute();

                ResponseBody responseBody = httpResponse.body();

                // The HTTP status is not checked here; whatever body arrives goes to onResponse.
                byte[] bytes = responseBody.bytes();

                obj = decodeObject(bytes, request.getSpec());
                responseBody.close();
            }
        } catch (IOException ex) {
            LOG.w(ex.getMessage());

        } catch (Throwable ex) {
            LOG.w(ex.getMessage());
        }

        // Also covers a skipped request and any exception above, giving the callback a result
        // decoded from null input.
        if (obj == null) {
            obj = decodeObject(null, request.getSpec());
        }

        callback.onResult(obj);
    }

    public void executeAsync(final Callback<T> callback) {

        NGRunnable runnable = new NGRunnable(NGRunnableEnum.NETWORK, NGRunnablePriority.NORMAL) {
            @Override
            public void run() {
                doRequest(callback);
            }
        };
        TaskExecutor.executeTask(runnable);

    }


    @Override
    public String toString() {
        String ret = "{";
        ret += "RemoteRequest:" + request + ",";
        ret += "ObjClass:" + objectClass.toString();
        ret += "}";

        return ret;
    }

    public interface Callback<T> {
        void onResult(T response);
    }
}
