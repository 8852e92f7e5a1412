/*
 * Holds the type, platform and uuid taken from a scanned code, and copies them into an Android
 * Bundle under the three KEY_ constants.
 */
package cn.dallevan.scan.base;

import android.os.Bundle;

/**
 * 二维码内容Bean
 */

public class QrCodeInfo {

    public static final String KEY_TYPE = "type";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_UUID = "uuid";

    //二维码类型
    public String type;
    //二维码平台
    public String platform;
    //二维码内码
    public String uuid;

    /**
     * Fields left null are stored as null string values under their keys.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_PLATFORM, platform);
        bundle.putString(KEY_UUID, uuid);
        return bundle;
    }
}
