package com.torbenix.fenvevio.cutout.utils;

import android.util.Log;

import com.torbenix.fenvevio.cutout.CutoutGetter;

/**
 * Debug lines are printed only while CutoutGetter is set debuggable; warnings and errors always.
 */
public class CutoutLog {

    public static void d(String tag, String msg) {
        if (CutoutGetter.getInstance().isDebuggable()) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
