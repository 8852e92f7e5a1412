/*
 * Decides whether the app runs in an emulator by asking a native library, loaded once when the
 * class initializes. isSimulator is true only when the native check returns 1. If the library
 * failed to load or the call throws, the Throwable is logged and the answer is false.
 */
package com.torbenix.fenvevio.utils;

import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SimulatorUtil {
    private static final String TAG = "SimulatorUtil";
    static {
        try {
            System.loadLibrary("check_simu");
        } catch (Throwable e) {
            LogUtil.e(TAG, "load library check_match failed!");
        }
    }
    public static boolean isSimulator() {
        try {
            int ret = distinguishEmu();
	        return ret == 1;
        }catch (Throwable t) {
	        Log.e(TAG, t.getMessage());
        }
        return false;
    }

    private boolean hasEthInterface() {
		Log.i(TAG, "begin");
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            Enumeration<NetworkInterface> ethernet = nets;
            while (ethernet.hasMoreElements()) {
                NetworkInterface current = ethernet.nextElement();
				Log.i(TAG, current.getName());
                // Matches interface names case-insensitively, so an interface named "eth0" returns
                // true.
                if (current.getName().toLowerCase().contains("eth")) {
					Log.e(TAG, "dadada");
                    return true;
                }
            }
        } catch (SocketException e) {
			Log.e(TAG, "Get e data error.");
        }
        return false;
    }


    private static native int distinguishEmu();
}
