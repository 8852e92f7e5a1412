package cn.dallevan.base.remote.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Resolves with the system DNS and keeps the last answer per host, so the request stat can tell
 * which of the addresses was used.
 */
public class RemoteDns implements Dns {
    private final Map<String, List<InetAddress>> lastLookup = new ConcurrentHashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        lastLookup.put(hostname, addresses);
        return addresses;
    }

    /**
     * The position of ip in the last answer for host; -1 when it is not there, or host was not
     * resolved here.
     */
    public int dnsIndex(String host, String ip) {
        List<InetAddress> addresses = host == null ? null : lastLookup.get(host);
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getHostAddress().equals(ip)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
