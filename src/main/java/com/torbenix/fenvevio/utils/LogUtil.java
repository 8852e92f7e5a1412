/*
 * Gates android.util.Log calls behind the isLog flag, which is the OR of a runtime switch set
 * through openLog and a marker file checked once at class load.
 */
package com.torbenix.fenvevio.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class LogUtil {
    /**
     * Starts true but is recomputed by the static block before any logging method can run.
     */
    private static boolean isLog =  true;
    private static boolean isSDLog = false;
    private static boolean isOpen = false;


    // Logging is on when opened at runtime or when the debug marker file exists on external storage
    static {
        try {
            String status = Environment.getExternalStorageState();
            if(status.equals(Environment.MEDIA_MOUNTED)) {
                // Checked only when the class loads, so creating or deleting the marker file later
                // takes effect after a process restart.
                isSDLog = new File(Environment.getExternalStorageDirectory().
                        getAbsolutePath() + File.separator + "fenvevio.debug").exists();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        isLog = isOpen || isSDLog;
    }

    /**
     * Only controls the runtime switch; a present marker file keeps logging on even when is_open
     * is false or missing.
     */
    public static void openLog(JSONObject msg){
        isOpen = msg.optBoolean("is_open");
        isLog = isOpen || isSDLog;
    }

    /**
     * Writes at info level through Log.i, same as i().
     */
    public static void d(String tag, String msg){
        if(isLog){
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg){
        if(isLog){
            Log.i(tag, msg);
        }
    }

    public static void i(String msg){
        i("FenveVio", msg);
    }

    public static void w(String tag, String msg){
        if(isLog){
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg){
        if(isLog){
            Log.e(tag, msg);
        }
    }
}
