/*
 * Static helpers for device-identifier access. The live methods forward to UTDevice or AppUtdid.
 * Several deprecated methods have empty bodies or return an empty string.
 */
package cn.dallevan.ut.device;

import android.content.Context;

import cn.dallevan.ta.utdid2.device.AppUtdid;
import cn.dallevan.ta.utdid2.device.UTDevice;

/**
 * utdid 获取相关的静态方法
 */
public class DeviceIdHelper {

    /**
     * 获取utdid
     */
    public static String getUtdid(Context context) {
        // Delegates directly, so the result and any caching come from UTDevice.
        return UTDevice.getUtdid(context);
    }

    @Deprecated
    public static String getUtdidCompat(Context context) {
        // Kept only as an alias; it returns the same value as getUtdid.
        return getUtdid(context);
    }

    @Deprecated
    public static String getLegacyUtdid(String data, String key, Context context){
        // Ignores all three arguments and always returns an empty string.
        return "";
    }

    @Deprecated
    public static void setDeprecatedKey(String key) {
        return;
    }

    @Deprecated
    public static void setAppKey(String appKey) {
        return;
    }

    /**
     * 设置采集延时时间
     *
     * @param delayTime 延时时间
     */
    public static void setCollectDelayTime(long delayTime) {
        // The value is forwarded unchanged to AppUtdid; no range check is done here.
        AppUtdid.setCollectDelayTime(delayTime);
    }

    /**
     * 开启或者关闭utdid的收集
     *
     * @param context   上下文
     * @param isEnabled 是否采集
     */
    @Deprecated
    public static void setCollectEnabled(Context context, boolean isEnabled) {
        return;
    }

    @Deprecated
    public static void fetchAudid(String springName, String packageName, Context context, AidCallback callback) {
        return;
    }

    /**
     * 获取用户设备类型
     */
    public static int getDeviceType() {
        // Returns the type code from UTDevice unchanged.
        return UTDevice.getType();
    }

    /**
     * 开启或者关闭Audid的收集方法
     *
     * @param isEnabled true-开启收集，false-关闭收集
     */
    @Deprecated
    public static void setAudidCollectEnabled(boolean isEnabled) {
        cn.dallevan.ta.audid.b_2.a().a(isEnabled);
    }

}
