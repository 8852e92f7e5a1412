package cn.dallevan.ftimpl.protocol.host;

/**
 * Gives the host URL a request name is sent to; null when there is none.
 */
public interface HostProvider {
    String getHost(String serviceName);
}
