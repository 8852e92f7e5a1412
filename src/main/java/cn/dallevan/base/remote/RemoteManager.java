package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.dns.RemoteDns;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * What every request shares: the request registry (the SDK's request names unless something was
 * registered first), the request stat, the DNS used when DnsConfig is open, and the network
 * interceptors.
 */
public class RemoteManager {
    private static final String TAG = "RemoteManager";
    /**
     * The platform SDK's request names; found by name, as the SDK sits above this layer.
     */
    private static final String REQUEST_NAMES = "cn.dallevan.ftimpl.protocol.RemoteObjName";

    private static RemoteManager sInstance;

    private final RemoteStat stat = new RemoteStat();
    private final RemoteDns dns = new RemoteDns();
    private final List<Interceptor> interceptors = new ArrayList<>();

    private RemoteManager() {
        interceptors.add(new RemoteNetworkInterceptor());
        if (getRegistry().isEmpty()) {
            try {
                getRegistry().register(Class.forName(REQUEST_NAMES));
            } catch (ClassNotFoundException e) {
                LogHelper.w(TAG, "no request names: " + e.getMessage());
            }
        }
    }

    public static synchronized RemoteManager getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteManager();
        }
        return sInstance;
    }

    public RemoteRequestRegistry getRegistry() {
        return RemoteRequestRegistry.getInstance();
    }

    public RemoteStat getStat() {
        return stat;
    }

    public RemoteDns getDns() {
        return dns;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Follows the debug log switch: debug runs resolve hosts with the system DNS only.
     */
    public boolean isDebugMode() {
        return LogHelper.needPrintDebugLog();
    }

    /**
     * Drops the shared state; the next getInstance starts anew. Registered requests stay.
     */
    public void release() {
        synchronized (RemoteManager.class) {
            sInstance = null;
        }
    }
}
