/*
 * Builds key-value maps of device and app information attached to stats. The common map is filled
 * once when the class loads and returned as the same shared HashMap on every call, so a change
 * made by one caller is seen by all. The runtime map is built anew on each call, with time,
 * network, storage, memory and stored account, channel, game and role values. In both, an
 * exception stops filling at that point and is logged as a warning, and the entries already added
 * are kept.
 */
package cn.dallevan.stat.data;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import com.torbenix.ut.device.UTDevice;
import cn.dallevan.utils.AppInfo;
import cn.dallevan.utils.DeviceInfo;
import cn.dallevan.utils.MccCountryMap;
import cn.dallevan.utils.MemoryInfoUtils;
import cn.dallevan.utils.OperatorInfo;
import cn.dallevan.utils.StorageUtils;
import cn.dallevan.utils.TelephonyInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StatParams {

    /**
     * Initial capacity of 30 for the 28 keys put below.
     */
    private static final Map<String, String> commonParams = new HashMap<String, String>(30);

    static {
        try {
            commonParams.put("os", "Android");
            commonParams.put("osver", android.os.Build.VERSION.RELEASE);
            commonParams.put("api", "" + android.os.Build.VERSION.SDK_INT);
            commonParams.put("model", android.os.Build.MODEL);
            commonParams.put("manufacturer", android.os.Build.MANUFACTURER);
            commonParams.put("product", android.os.Build.PRODUCT);
            commonParams.put("device", android.os.Build.DEVICE);
            commonParams.put("display", android.os.Build.DISPLAY);
            commonParams.put("brand", android.os.Build.BRAND);
            commonParams.put("abi", android.os.Build.CPU_ABI);
            commonParams.put("abi2", android.os.Build.CPU_ABI2);
            commonParams.put("imei", DeviceUtil.getIMEI());
            commonParams.put("imsi", DeviceUtil.getIMSI());
            commonParams.put("mac", DeviceUtil.getMACAddress(AppContextHelper.appContext()));
            commonParams.put("screen", DeviceInfo.getScreenResolution(AppContextHelper.appContext()));
            commonParams.put("dpi", "" + DeviceInfo.getScreenDensity(AppContextHelper.appContext()));
            commonParams.put("opengl", "" + DeviceInfo.getGlEsVersion(AppContextHelper.appContext()));
            commonParams.put("targetSdkVersion", String.valueOf(DeviceInfo.getTargetSdkVersion(AppContextHelper.appContext())));
            commonParams.put("utdid", UTDevice.getUtdid(AppContextHelper.appContext()));
            commonParams.put("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
            commonParams.put("language", Locale.getDefault().getDisplayLanguage());
            final String simoper = OperatorInfo.getSimOperator(AppContextHelper.appContext());
            commonParams.put("simoper", simoper);
            // The first three digits of the operator code are looked up as a mobile country code,
            // so "46001" gives key 460. An unknown code stores null, while a non-numeric prefix or
            // a null operator string throws and ends the remaining puts. Shorter codes fall back
            // to the locale's country.
            if (simoper.length() >= 3) {
                String country = MccCountryMap.countryByMcc.get(Integer.valueOf(simoper.substring(0, 3)));
                commonParams.put("country", country);
            } else {
                commonParams.put("country", AppContextHelper.appContext().getResources().getConfiguration().locale.getCountry());
            }
            commonParams.put("phone", TelephonyInfo.getPhoneNumber(AppContextHelper.appContext()));
            commonParams.put("iccid", TelephonyInfo.getSimSerialNumber(AppContextHelper.appContext()));
            commonParams.put("versionName", AppInfo.getVersionName());
            commonParams.put("versionCode", Integer.toString(AppInfo.getVersionCode()));
            // Read once at class load, so later changes to this preference are not reflected here.
            commonParams.put("ismockchannel", String.valueOf(Prefs.get("prefs_key_is_from_mock_channel", false)));
        } catch (Exception e) {
            LogHelper.w(e.getMessage());
        }
    }

    public static final Map<String, String> getCommonParams() {
        return commonParams;
    }

    /**
     * Returns a fresh map on each call, so callers may modify it.
     */
    public static final Map<String, String> getRuntimeParams() {
        Map<String, String> runtimeParams = new HashMap<String, String>(20);
        try {
            runtimeParams.put("time", String.valueOf(System.currentTimeMillis()));
            runtimeParams.put("net", NetworkUtil.getNetworkType().getName());
            // Always the constant "0".
            runtimeParams.put("cpu_rate", "0");
            runtimeParams.put("ram_free", MemoryInfoUtils.getAvailableMemory(AppContextHelper.appContext()));
            runtimeParams.put("inmem", StorageUtils.formatSize(StorageUtils.getInternalAvailableSize(AppContextHelper.appContext())));
            runtimeParams.put("sdcard", "" + StorageUtils.isExternalStorageAvailable());
            runtimeParams.put("exmem", StorageUtils.formatSize(StorageUtils.getExternalAppAvailableSize(AppContextHelper.appContext())));
            runtimeParams.put("si", Prefs.RESERVERD.get("cn.dallevan.pref.si", ""));
            runtimeParams.put("accountId", Prefs.OF_VER.get("cn.dallevan.pref.account_id", ""));
            runtimeParams.put("subchannelid", PersistStore.getOr("ft_sub_channel_id", "").toString());
            // Defaults differ: gameid falls back to 0 and is then turned into text with toString,
            // while the channel fields default to empty strings.
            runtimeParams.put("gameid", PersistStore.getOr("ft_game_id", 0).toString());
            runtimeParams.put("channelid", String.valueOf(PersistStore.getOr("ft_channel_id", "")));
            runtimeParams.put("ftVerName", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));
            runtimeParams.put("gameVerName", PersistStore.getOr("ft_game_ver_name", ""));
            runtimeParams.put("channelVerName", PersistStore.getOr("ft_channel_ver", ""));
            // Without stored role data, roleId and serverId are put as null values, which HashMap
            // allows.
            RoleInfo roleInfo = PersistStore.getOr("ft_role_data", null);
            String roleId = null;
            String serverId = null;
            if (roleInfo != null) {
                serverId = roleInfo.getZoneId();
                roleId = roleInfo.getRoleId();
            }
            runtimeParams.put("roleId", roleId);
            runtimeParams.put("serverId", serverId);
        } catch (Exception e) {
            LogHelper.w(e.getMessage());
        }
        return runtimeParams;
    }

}
