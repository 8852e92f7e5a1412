package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.dns.RemoteDns;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * What every request shares: the request registry, the request stat, the DNS used when DnsConfig
 * is open, and the network interceptors.
 */
public class RemoteManager {
    private static RemoteManager sInstance;

    private final RemoteStat stat = new RemoteStat();
    private final RemoteDns dns = new RemoteDns();
    private final List<Interceptor> interceptors = new ArrayList<>();

    private RemoteManager() {
        interceptors.add(new RemoteNetworkInterceptor());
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
