/*
 * Resolves host names to IP addresses through the injected HttpDNSService and logs each address it
 * returns. It also forwards a list of hosts to pre-resolve. Both methods do nothing when the
 * service is null, and in that case getIpsByHost returns null.
 */
package cn.dallevan.base.remote.dns;

import cn.dallevan.base.httpdns.HttpDNSService;
import cn.dallevan.base.remote.RemoteLog;

import java.util.List;

/**
 * 封装和httpdns的交互
 **/
public class HttpDnsFetcher implements IDnsFetcher{
    private static final String TAG = "DnsFetcher";
    private HttpDNSService httpDns;

    public HttpDnsFetcher(HttpDNSService httpDns){
        this.httpDns = httpDns;
    }

    @Override
    public String[] getIpsByHost(String host) {
        String[] ips = null;
        if (httpDns != null) {
            ips = httpDns.getIpsByHostAsync(host);

            // A null result counts as zero addresses, so nothing is logged and null is returned
            // unchanged.
            int len = ips != null ? ips.length : 0;
            for (int i = 0; i < len; i++) {
                RemoteLog.log( TAG + " >> " + "getIpsByHost, host:" + host + " , ip[" + i + "]:" + ips[i]);
            }
        }
        return ips;
    }

    @Override
    public void setPreResolveHosts(List<String> hosts) {
        if (httpDns != null) {
            httpDns.setPreResolveHosts(hosts);
        }
    }
}
