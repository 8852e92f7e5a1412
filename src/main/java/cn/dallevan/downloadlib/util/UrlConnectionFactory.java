/*
 * Opens each connection through the creator set by setCreator, or through URL.openConnection
 * without one, then gives it a 15 second connect and 20 second read timeout.
 */
package cn.dallevan.downloadlib.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the download connections, through the creator given at init if any.
 */
public class UrlConnectionFactory {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    public interface Creator {
        URLConnection create(URL url) throws IOException;
    }

    private static Creator creator;

    public static synchronized void setCreator(Creator connectionCreator) {
        creator = connectionCreator;
    }

    public static URLConnection openConnection(URL url) throws IOException {
        Creator c;
        // The creator is read under the class lock but called outside it, so a slow creator
        // doesn't block setCreator.
        synchronized (UrlConnectionFactory.class) {
            c = creator;
        }
        URLConnection connection = c != null ? c.create(url) : url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // With automatic redirects off, an HTTP 3xx response reaches the caller as it is.
        if (connection instanceof java.net.HttpURLConnection) {
            ((java.net.HttpURLConnection) connection).setInstanceFollowRedirects(false);
        }
        return connection;
    }
}
