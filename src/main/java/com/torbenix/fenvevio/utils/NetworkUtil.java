/*
 * Reports network state to Lua callers and to Java code. getPhoneSignal classifies the active
 * connection and passes it to getSignal, which answers through LuaCall.onAsyncCallResponse keyed
 * by the caller's cbid. Until the first signal-strength callback arrives, requests wait in
 * pendingSignalTypes and that callback answers them all; after it, each request is answered at
 * once from the cached signalLevel. The synchronous helpers check connectivity, find a
 * non-loopback IP, and turn the active connection into a NetworkType. That NetworkType's name
 * comes from a lazily filled code-to-name table, which isWifiNetwork and isMobileNetwork compare
 * against.
 */
package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import com.torbenix.fenvevio.FenveVio;
import com.torbenix.fenvevio.LuaCall;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    private static final String tag = "SMinsss NetworkUtil";
    /**
     * Values sent to Lua in the "type" field; they differ from ConnectivityManager's own type
     * constants, which getPhoneSignal translates into these.
     */
    public static final int TYPE_NOT_AVAILABLE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_MOBILE = 3;
    public static final int TYPE_UNKNOWN = 4;
    static final int SIGNAL_LEVEL_MAX = 4;
    /**
     * Level reported before any signal callback, and kept whenever the reflective read fails; it
     * starts at SIGNAL_LEVEL_MAX.
     */
    private static int signalLevel = SIGNAL_LEVEL_MAX;
    /**
     * Set by the first signal callback and never reset, so from then on getSignal replies
     * immediately.
     */
    private static boolean isSignalListening = false;
    private static PhoneStateListener signalListener;
    /**
     * Waiting requests, cbid to type, answered together by the first callback; it is also the lock
     * around listener setup and replies. A repeated cbid overwrites the earlier type and gets one
     * reply.
     */
    private static final SparseArray<Integer> pendingSignalTypes = new SparseArray<>();
    private static final SparseArray<String> mNetTypeMap = new SparseArray<>();

    /**
     * When there is no usable network, cbid is answered at once with only a "type" field and no
     * "level"; otherwise getSignal answers, possibly later from the listener callback.
     */
    public static void getPhoneSignal(int cbid) {
        Context context = FenveVio.getInstance().getCtx();
        JSONObject jsonObject = new JSONObject();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Example: with no active network the reply is {"type":1}.
        if (activeNetwork == null || !activeNetwork.isAvailable()) {
            try {
                jsonObject.put("type", TYPE_NOT_AVAILABLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
            return;
        }
        Log.i(tag, "type is: " + activeNetwork.getType());
        int type;
        // Only mobile and wifi are told apart, so any other connection type, such as ethernet, is
        // reported as TYPE_UNKNOWN (4).
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                type = TYPE_MOBILE;
                break;
            case ConnectivityManager.TYPE_WIFI:
                type = TYPE_WIFI;
                break;
            default:
                type = TYPE_UNKNOWN;
                break;
        }
        getSignal(context, cbid, type);
    }

    private static void getSignal(Context context, int cbid, int type) {
        // Once the first signal callback has come, reply at once with the cached level.
        if (isSignalListening) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                jsonObject.put("level", signalLevel);
                LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The flag is checked again under the lock because the first callback may have fired
            // between the unlocked check and here; without this check the new request would wait
            // for a reply that never comes, since later callbacks send nothing.
            synchronized (pendingSignalTypes) {
                pendingSignalTypes.put(cbid, type);
                if (isSignalListening) {
                    replyPendingSignal();
                } else if (signalListener == null) {
                    signalListener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            super.onSignalStrengthsChanged(signalStrength);
                            setSignalLevel(signalStrength);
                            // Only the first callback sends replies, to every waiting request.
                            // Later callbacks only refresh signalLevel.
                            synchronized (pendingSignalTypes) {
                                if (!isSignalListening) {
                                    isSignalListening = true;
                                    replyPendingSignal();
                                }
                            }
                        }
                    };
                    tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        } else {
            // Without a TelephonyManager the level cannot be read, so the maximum, 4, is reported.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", type);
                jsonObject.put("level", SIGNAL_LEVEL_MAX);
                LuaCall.onAsyncCallResponse(cbid, jsonObject,  null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called while holding the pendingSignalTypes lock. SparseArray keeps keys sorted, so
     * replies go out in ascending cbid order: cbids 7 and 3 are answered 3 then 7. Clearing
     * afterwards keeps a request from being answered twice.
     */
    private static void replyPendingSignal() {
        for (int i = 0; i < pendingSignalTypes.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", pendingSignalTypes.valueAt(i));
                jsonObject.put("level", signalLevel);
                LuaCall.onAsyncCallResponse(pendingSignalTypes.keyAt(i), jsonObject, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pendingSignalTypes.clear();
    }

    /**
     * From API 23 the public getLevel is used; on older releases the same method is reached by
     * reflection, and if that fails signalLevel keeps its previous value, initially 4.
     */
    private static void setSignalLevel(SignalStrength signalStrength){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            signalLevel = signalStrength.getLevel();
        } else {
            try {
                Method method = signalStrength.getClass().getDeclaredMethod("getLevel");
                method.setAccessible(true);
                signalLevel = (int)method.invoke(signalStrength);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查网络是否连接.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager manager = getConnectivityManager(context);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only CONNECTED counts; a network that is still connecting gives false.
        if (networkInfo != null
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取ip
     */
    public static String getIP() {
    	try {
			 // Returns the first non-loopback address in enumeration order, which can be IPv6 or
			 // link-local; an empty string means none was found or the lookup threw.
			 for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                 NetworkInterface intf = (NetworkInterface) en.nextElement();
                 for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                     InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                     if (!inetAddress.isLoopbackAddress()) {
                         return inetAddress.getHostAddress().toString();
                     }
                 }
             }
		} catch (Throwable ex) {
			
		}
		return "";
    }

    public static NetworkType getNetworkType(Context context) {

        NetworkType ret_code = null;
        try {

            ConnectivityManager connManager = getConnectivityManager(context);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Without an active network, falls back to wifi, then mobile, taking the first that
            // reports itself available.
            if (info == null) {
                NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiNetworkInfo != null && wifiNetworkInfo.isAvailable()){
                    info = wifiNetworkInfo;
                }else if(mobileNetworkInfo != null && mobileNetworkInfo.isAvailable()){
                    info = mobileNetworkInfo;
                }
            }
            // Roaming counts even when not connected. Wifi gets the code -2; other types pass
            // their subtype, so subtype 13 becomes "4g" through the table.
            if (info != null && (info.isConnectedOrConnecting() || info.isRoaming())) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    int code = -2;
                    ret_code = getNetWorkTypeByCode(code);

                } else {
                    int code = info.getSubtype();
                    ret_code = getNetWorkTypeByCode(code);

                }
            }

        } catch (Exception e) {

        }
        if (ret_code == null) {
            ret_code = getNetWorkTypeByCode(0);
        }
        // fall back to "unknown" if no network type could be determined

        return ret_code;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager;
    }

    /**
     * 检查当前网络是否为wifi类型.
     *
     * @return True if the current network is wifi, false otherwise.
     */
    public static boolean isWifiNetwork(Context context) {

        // A subtype missing from the table gives a null name, which compares false here.
        String network_type = getNetworkType(context).getName();
        if ("wifi".equals(network_type)) {
            return true;
        }
        return false;
    }

    /**
     * 检查当前网络是否为移动网络.
     *
     * @return True if the current network is a 2g, 3g or 4g mobile network, false otherwise.
     */
    public static boolean isMobileNetwork(Context context) {

        NetworkType networkType = getNetworkType(context);
        // Names come from setDefaultNetMapping, so "wifi", "unknown" and unmapped subtypes give
        // false.
        if ("2g".equals(networkType.getName()) || "3g".equals(networkType.getName()) || "4g".equals(networkType.getName())) {
            return true;
        }
        return false;
    }

    /** 网络状态码对应的网络名字的映射 */
    private static synchronized NetworkType getNetWorkTypeByCode(int code) {
        NetworkType ret = null;
        // The method is synchronized, so the lazy fill of mNetTypeMap runs once before any lookup.
        // Each call returns a new NetworkType that keeps the raw code even when the name is null;
        // code 19, for example, gives a null name.
        if (mNetTypeMap.size()==0) {
            setDefaultNetMapping();
        }
        ret = new NetworkType();
        ret.setCode(code);
        ret.setName(mNetTypeMap.get(code));
        return ret;
    }

    /**
     * Filled only while empty, from getNetWorkTypeByCode under its lock. -2 is the code
     * getNetworkType uses for wifi and 0 is its fallback; the rest are subtype values, several
     * sharing a name, e.g. 1, 2 and 4 all map to "2g".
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
