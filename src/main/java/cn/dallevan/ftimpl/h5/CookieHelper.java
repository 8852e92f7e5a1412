/*
 * Writes name=value cookies into the WebView cookie store for every host that UrlSecurityHelper
 * lists. The public methods all go through setCookieOnAllDomains, which writes one cookie per host
 * and then persists the store. Below API 21 the legacy CookieSyncManager is used for both writing
 * and persisting; from API 21 on, CookieManager alone is used. CookieKey holds the cookie names.
 */
package cn.dallevan.ftimpl.h5;

import android.os.Build;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.AppContextHelper;

import java.util.List;
import java.util.Map;

public class CookieHelper {

    private static final String TAG = "cookie#";

    /**
     * Each pair is written without flushing, and one flush follows the loop, so a map of N cookies
     * costs one flush, not N.
     */
    public static void setCookies(Map<String, String> cookies) {
        if (cookies == null) {
            return;
        }

        for (String key : cookies.keySet()) {
            setCookieOnAllDomains(key, cookies.get(key), false);
        }
        flushCookies();
    }

    /**
     * A single cookie is flushed at once.
     */
    public static void setCookie(String name, String value) {
        setCookieOnAllDomains(name, value, true);
    }

    /**
     * Clearing writes each name with an empty value on every host and then flushes once; a null or
     * empty argument list does nothing.
     */
    public static void clearCookies(String... cookieKeys) {
        if (cookieKeys == null || cookieKeys.length == 0) {
            return;
        }
        for (String cookieKey : cookieKeys) {
            setCookieOnAllDomains(cookieKey, "", false);
        }
        flushCookies();
    }

    private static void setCookieOnAllDomains(String name, String value, boolean needFlush) {
        String[] hosts = UrlSecurityHelper.getInstance().getHosts();
        for (String host : hosts) {
            // A name such as "host.test" becomes ".host.test" so the cookie covers subdomains;
            // hosts already starting with a dot and IP addresses keep their form.
            if (!host.startsWith(".") && !Patterns.IP_ADDRESS.matcher(host).matches()) {
                host = "." + host; // IPv4不支持.xxx.xxx
            }

            setCookieValue(host, name, value);
        }
        if (needFlush) {
            flushCookies();
        }
    }

    private static void setCookieValue(String domain, String name, String value) {
        // Only name=value is written, with no path or expiry attributes.
        String cookie = String.format("%s=%s", name, value);
        setCookieWithSync(domain, cookie);
    }

    private static void setCookieWithSync(String domain, String cookie) {
        // Below API 21 a CookieSyncManager must be created before syncing, so the write is wrapped
        // in startSync and stopSync.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager manager = CookieSyncManager
                    .createInstance(AppContextHelper.appContext());
            manager.startSync();
            setCookieSafely(domain, cookie);
            manager.stopSync();
        } else {
            setCookieSafely(domain, cookie);
        }
    }

    /**
     * Errors are logged, not thrown, so one failing host does not stop the loop over the other
     * hosts.
     */
    private static void setCookieSafely(String domain, String value) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(domain, value);
        } catch (Exception e) {
            LogHelper.w(TAG, "setCookie failed:" + e + ", domain:" + domain);
        }
    }

    private static void flushCookies() {
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager
                    .createInstance(AppContextHelper.appContext());
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Names of the account, role, zone, token and channel cookies that callers pass to setCookie
     * or clearCookies.
     */
    public interface CookieKey {

        String DS_ACCOUNT_ID = "ds_account_id";
        String DS_ROLE_ID = "ds_role_id";
        String DS_ZONE_ID = "ds_zone_id";
        String DS_TOKEN = "ds_token";
        String DS_CHANNEL_ID = "ds_channel_id";
        String DS_SUB_CHANNEL_ID = "ds_sub_channel";
    }

}
