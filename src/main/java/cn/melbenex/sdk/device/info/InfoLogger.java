package cn.melbenex.sdk.device.info;

import android.util.Log;

/**
 * Notes why an info module was left unfilled.
 */
public class InfoLogger {

    public static void log(String module, String message) {
        Log.w("xdata#" + module, message);
    }
}
