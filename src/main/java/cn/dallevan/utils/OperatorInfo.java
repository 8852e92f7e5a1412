package cn.dallevan.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorInfo {

    /**
     * The SIM's MCC+MNC, e.g. "46001"; "" when there is no SIM or it cannot be read.
     */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : null;
            return operator != null ? operator : "";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
