/*
 * Reports the device's connectivity state for the rest of the app. It tells whether a network is
 * connected and gives the first non-loopback local IP address. It also builds a NetworkType whose
 * code and name classify the link as wifi, 2g, 3g, 4g or unknown. Both getNetworkType variants run
 * the same steps and differ only in where the ConnectivityManager comes from. Both end in
 * getNetWorkTypeByCode, which fills the shared static code-to-name table on first use and wraps
 * the result in a new NetworkType. isWifiNetwork and isMobileNetwork call getNetworkType(Context)
 * and compare the returned name.
 */
package cn.dallevan.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.torbenix.fenvevio.utils.NetworkType;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Maps wifi (-2), unknown (0) and NetworkInfo subtype codes to generation names; it stays
     * empty until the first getNetWorkTypeByCode call fills it.
     */
    private static final SparseArray<String> mNetTypeMap = new SparseArray<>();

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = AppContextHelper.getConnectivityManager()
                .getActiveNetworkInfo();

        // Only a fully CONNECTED active network counts; a null active network or a connecting
        // state gives false.
        return !(networkInfo == null ||
                networkInfo.getState() != NetworkInfo.State.CONNECTED);
    }

    public static String getIP() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback address in the order interfaces and their
                    // addresses are enumerated, so it may be IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Throwable e) {
            //ignore it
        }
        // Reached when there is no non-loopback address or when any Throwable was thrown during
        // enumeration.
        return "";
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkType networkType = null;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, fall back to wifi and then to mobile, taking the first one
            // that reports isAvailable.
            if (networkInfo == null) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    networkInfo = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    networkInfo = mobileInfo;
                }
            }

            // A connecting or roaming link also counts. Wifi gets the fixed code -2, and any other
            // type uses its subtype: subtype 13 gives code 13 and name "4g".
            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = getNetWorkTypeByCode(-2);
                } else {
                    networkType = getNetWorkTypeByCode(networkInfo.getSubtype());
                }
            }
        } catch (Exception e) {
        }

        // Reached when nothing counted as connected or an exception was swallowed, so the result
        // is never null: code 0, name "unknown".
        if (networkType == null) {
            networkType = getNetWorkTypeByCode(0);
        }

        return networkType;
    }

    /**
     * Same steps as getNetworkType(Context), but the ConnectivityManager comes from
     * AppContextHelper, so no Context is needed.
     */
    public static NetworkType getNetworkType() {
        NetworkType networkType = null;
        try {
            ConnectivityManager connectivityManager = AppContextHelper.getConnectivityManager();
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null && wifiInfo.isAvailable()) {
                    networkInfo = wifiInfo;
                } else if (mobileInfo != null && mobileInfo.isAvailable()) {
                    networkInfo = mobileInfo;
                }
            }

            if (networkInfo != null && (networkInfo.isConnectedOrConnecting() || networkInfo.isRoaming())) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkType = getNetWorkTypeByCode(-2);
                } else {
                    networkType = getNetWorkTypeByCode(networkInfo.getSubtype());
                }
            }
        } catch (Exception e) {
        }

        if (networkType == null) {
            networkType = getNetWorkTypeByCode(0);
        }

        return networkType;
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkType networkType = getNetworkType(context);
        if ("wifi".equals(networkType.getName())) {
            return true;
        }
        return false;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkType networkType = getNetworkType(context);
        // False for wifi, for unknown, and for a subtype with no table entry, whose name is null.
        return "2g".equals(networkType.getName()) ||
                "3g".equals(networkType.getName()) ||
                "4g".equals(networkType.getName());
    }

    /**
     * Synchronized so the shared map is filled only once; after the first fill the size check
     * skips setDefaultNetMapping. A code with no entry below produces a NetworkType with a null
     * name.
     */
    private static synchronized NetworkType getNetWorkTypeByCode(int netType) {
        if (mNetTypeMap.size() == 0) {
            setDefaultNetMapping();
        }
        NetworkType net = new NetworkType();
        net.setCode(netType);
        net.setName(mNetTypeMap.get(netType));
        return net;
    }

    /**
     * Keys -2 and 0 are the codes used above for wifi and for the fallback; the other keys are
     * looked up with NetworkInfo.getSubtype values.
     */
    private static void setDefaultNetMapping() {
        mNetTypeMap.put(-2, "wifi");
        mNetTypeMap.put(0, "unknown");
        mNetTypeMap.put(1, "2g");
        mNetTypeMap.put(2, "2g");
        mNetTypeMap.put(3, "3g");
        mNetTypeMap.put(4, "2g");
        mNetTypeMap.put(5, "3g");
        mNetTypeMap.put(6, "3g");
        mNetTypeMap.put(7, "2g");
        mNetTypeMap.put(8, "3g");
        mNetTypeMap.put(9, "3g");
        mNetTypeMap.put(10, "3g");
        mNetTypeMap.put(11, "2g");
        mNetTypeMap.put(12, "3g");
        mNetTypeMap.put(13, "4g");
        mNetTypeMap.put(14, "3g");
        mNetTypeMap.put(15, "3g");
        mNetTypeMap.put(16, "2g");
        mNetTypeMap.put(17, "3g");
        mNetTypeMap.put(18, "4g");
    }
}
