package cn.dallevan.base.remote.dns;

import java.util.List;

/**
 * Resolves host names for requests outside the system DNS.
 */
public interface IDnsFetcher {
    String[] getIpsByHost(String host);

    void setPreResolveHosts(List<String> hosts);
}
