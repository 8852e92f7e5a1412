/*
 * Produces lower-cased language and script codes for the device, taking the script from
 * DeviceInfoUtil and falling back to LocaleUtil's compat value when that is empty.
 */
package com.torbenix.fenvevio.export;

import android.content.Context;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LocaleUtil;

public class SystemInfo {
    public static String getLanguage(Context ctx){
        String lang = DeviceInfoUtil.getLanguage(ctx);
        if (!TextUtils.isEmpty(lang)){
            lang = lang.toLowerCase();
        }
        return lang;
    }

    public static String getScript(Context ctx){
        String script = DeviceInfoUtil.getScript(ctx);
        if (TextUtils.isEmpty(script)){
            script = LocaleUtil.getCompatScript(ctx);
        }
        if (!TextUtils.isEmpty(script)){
            script = script.toLowerCase();
        }
        return script;
    }

    public static String getLanguageAndScript(Context ctx) {
        String lang = getLanguage(ctx);
        String script = getScript(ctx);
        // The script is added with a hyphen only when it is non-empty, so a device with no script
        // gives just the language.
        if (!TextUtils.isEmpty(script)){
            lang = lang + "-" + script;
        }
        return lang;
    }
}
