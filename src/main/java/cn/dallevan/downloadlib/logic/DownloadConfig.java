package cn.dallevan.downloadlib.logic;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Download settings shared by all tasks.
 */
public class DownloadConfig {
    private static DownloadConfig instance;

    /** Responses one probe may go through (redirects, fallbacks without Range). */
    public int maxRedirectCount = 5;
    /** Bytes the segment pool holds in all. */
    public int bufferSize = 1024 * 1024;
    /** Bytes of one segment. */
    public int segmentSize = 64 * 1024;
    /** Filled segments the writer takes at a time. */
    public int maxPollCount = 4;
    /** Range requests a file is split into. */
    public int threadCount = 3;
    /** Retries of a failed download before the error is reported. */
    public int maxRetryCount = 3;
    public int retryIntervalSeconds = 2;
    /** Host -> true: the host is asked over https. */
    public final Map<String, Object> httpsMap = new HashMap<String, Object>();
    /** Host -> address: the host is asked at that address, naming the host in the Host header. */
    public final Map<String, Object> noDnsMap = new HashMap<String, Object>();

    public static synchronized DownloadConfig getInstance() {
        if (instance == null) {
            instance = new DownloadConfig();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    /**
     * The URL as the maps say to ask it; null when neither map names its host.
     */
    public URL mapUrl(URL url) {
        String host = url.getHost();
        String protocol = url.getProtocol();
        boolean mapped = false;
        synchronized (httpsMap) {
            if (Boolean.TRUE.equals(httpsMap.get(host)) && "http".equals(protocol)) {
                protocol = "https";
                mapped = true;
            }
        }
        synchronized (noDnsMap) {
            Object address = noDnsMap.get(host);
            if (address != null) {
                host = String.valueOf(address);
                mapped = true;
            }
        }
        try {
            return mapped ? new URL(protocol, host, url.getPort(), url.getFile()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
