/*
 * An OkHttp interceptor that reads the resolved socket address of the connection in use. It logs
 * the host and IP and records the IP in RemoteStat under the request URL. Recording is best-effort
 * and never stops the request.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class RemoteNetworkInterceptor implements Interceptor {
    private final static String TAG = "RemoteNetworkInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        //统计target ip
        try {
            // connection() is only non-null when this runs as a network interceptor; otherwise the
            // NullPointerException is caught below and only a warning is logged.
            Connection connection = chain.connection();
            Route route = connection.route();
            InetSocketAddress socketAddress = route.socketAddress();
            InetAddress inetAddress = socketAddress.getAddress();
            String hostAddress = inetAddress.getHostAddress();
            RemoteLog.info(TAG + " >> intercept, host:" + socketAddress.getHostName() + " , target ip:" + hostAddress);

            // setTargetIp does nothing unless statStart already created an entry for this exact
            // URL string.
            RemoteManager.getInstance().getStat()
                    .setTargetIp(chain.request().url().toString(), hostAddress);
        } catch(Exception e) {
            LogHelper.w(TAG + " >> intercept err:" + e.getMessage());
        }

        // proceed sits outside the try, so a failure to record the IP never suppresses or repeats
        // the call.
        return chain.proceed(chain.request());
    }
}
