/*
 * Calls the Alipay SDK's AuthTask only through reflection, so this class compiles and loads even
 * without that SDK. auth and authV2 each build a new AuthTask from the given Activity and invoke
 * the matching method with the same two arguments. Any failure is printed and becomes an empty
 * string or null.
 */
package com.torbenix.fenvevio.utils;

import android.app.Activity;

import com.torbenix.fenvevio.utils.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

public class AlipayAuthTask {
    private static final String TAG = "AlipayAuthTask";
    /**
     * Returns false when the AuthTask class cannot be loaded, logging the exception message as a
     * warning.
     */
    private static boolean supportAlipayAuth() {
        boolean ret = true;
        try {
            Class.forName("com.alipay.sdk.app.AuthTask");
        }catch (ClassNotFoundException e) {
            LogUtil.w(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    // The Alipay AuthTask is called through reflection, so a missing SDK ends in the catch block.
    public static String auth(Activity activity, String authInfo, boolean showLogin) {
        // Callers get "" on any failure, including exceptions thrown inside the SDK's auth, which
        // arrive wrapped in InvocationTargetException.
        String ret = "";
        try{
            Class<?> clazz = Class.forName("com.alipay.sdk.app.AuthTask");
            Constructor cons = clazz.getConstructor(Activity.class);
            Object tmp = cons.newInstance(activity);
            Method auth = clazz.getMethod("auth", String.class, boolean.class);
            // A non-String return from auth throws ClassCastException, which the catch also turns
            // into "".
            ret = (String)auth.invoke(tmp, authInfo, showLogin);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    public static Map<String, String> authV2(Activity activity, String authInfo, boolean showLogin) {
        // Null is the failure result here, so callers must null-check the map before reading it.
        Map<String, String> ret = null;
        try{
            Class<?> clazz = Class.forName("com.alipay.sdk.app.AuthTask");
            Constructor cons = clazz.getConstructor(Activity.class);
            Object tmp = cons.newInstance(activity);
            Method auth = clazz.getMethod("authV2", String.class, boolean.class);
            // This cast is unchecked: key and value types are not verified, so a mismatch appears
            // only when a caller reads an entry.
            ret = (Map<String, String>)auth.invoke(tmp, authInfo, showLogin);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }
}
