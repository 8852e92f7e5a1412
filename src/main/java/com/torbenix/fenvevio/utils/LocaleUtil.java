package com.torbenix.fenvevio.utils;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Script of the current locale for when Locale.getScript gives none (before API 21, or a
     * locale such as zh_CN set without one). Only Chinese has a script implied by its region:
     * Taiwan, Hong Kong and Macau give "Hant", other Chinese regions "Hans". Anything else gives "".
     */
    public static String getCompatScript(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (Build.VERSION.SDK_INT >= 21 && !"".equals(locale.getScript())) {
            return locale.getScript();
        }
        if (!"zh".equals(locale.getLanguage())) {
            return "";
        }
        String country = locale.getCountry();
        if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "Hant";
        }
        return "Hans";
    }
}
