/*
 * Static helpers that read SIM and line details from TelephonyManager: phone number, a carrier
 * name derived from the subscriber ID, SIM presence and readiness, and the SIM serial. The phone
 * number and carrier name are cached in static fields once a usable value is found; the other
 * calls query the service each time.
 */
package cn.dallevan.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyInfo {

    private static String phoneNumber;
    private static String carrierName;

    /**
     * 获取用户手机号码
     */
    public static String getPhoneNumber(Context context) {
        // The number is read again while the cached value is null or empty; a null context just
        // returns whatever is cached.
        if (context != null && TextUtils.isEmpty(phoneNumber)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * 获取用户运营商
     */
    public static String getCarrierName(Context context) {
        if (carrierName == null) {
            String IMSI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            // With no subscriber ID nothing is cached, so the next call asks again.
            if (IMSI == null) {
                return carrierName;
            }
            // Only these listed prefixes set a name; any other ID leaves carrierName null, so it
            // is looked up again next call.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                carrierName = "China Mobile";
            } else if (IMSI.startsWith("46001")) {
                carrierName = "China Union";
            } else if (IMSI.startsWith("46003")) {
                carrierName = "China Telecom";
            }
        }
        return carrierName;
    }

    /**
     * 判断用户是否有sim卡
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        // Only SIM_STATE_ABSENT counts as no card, so unknown, locked or not-ready states all
        // return true.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
        }
        return result;
    }

    /**
     * 判断用户SIM卡是否准备好
     */
    public static boolean isSimReady(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if(simState == TelephonyManager.SIM_STATE_READY){
            return true;
        }
        return false;
    }

    /**
     * 获得SIM卡的序列号
     */
    public static String getSimSerialNumber(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String serialNumber = telephonyManager.getSimSerialNumber();
        return serialNumber;
    }
}
