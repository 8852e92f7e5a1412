/*
 * Looks up an identifier by reflection on an optional class and caches the result for the process
 * in a synchronized getter. The cache keeps whatever the first call produced: the value, an empty
 * string for a null result, or "-1" when any step throws, such as the class being absent, so later
 * calls never retry.
 */
package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class OAIDUtil {
    private static String oaid;

    public static synchronized String getOAID(final Context context) {
        if (oaid != null) {
            return oaid;
        }

        try {
            oaid = "";
            Class mdidClass = Class.forName("com.alibaba.openid.OpenDeviceId");
            if (mdidClass != null) {
                Method getOAID = mdidClass.getMethod("getOAID", new Class[]{Context.class});
                oaid = (String) getOAID.invoke(null, new Object[]{context});
                if (oaid == null) {
                    oaid = "";
                }
            }
        } catch (Exception e) {
            oaid = "-1";
            Log.w("OAIDUtil", "e=" + e.getMessage());
        }
        Log.d("OAIDUtil", "oaid=" + oaid);
        return oaid;
    }
}
