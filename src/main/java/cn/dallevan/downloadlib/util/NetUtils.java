package cn.dallevan.downloadlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dallevan.downloadlib.logic.DownloadConfig;

import java.io.Closeable;
import java.io.File;
import java.net.URL;

public class NetUtils {

    /**
     * @return the active network's ConnectivityManager type, -1 without one
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info.getType() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * An http or https URL with a host.
     */
    public static boolean isValidUrl(String url) {
        try {
            URL u = new URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) && u.getHost().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for a host that is an address put in place of a name (the no-DNS map): the request
     * still names the original host.
     */
    public static boolean shouldSetHostHeader(String host) {
        DownloadConfig config = DownloadConfig.getInstance();
        synchronized (config.noDnsMap) {
            return config.noDnsMap.containsValue(host);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
