/*
 * Sets up push messaging when the app process starts: it initializes the Alibaba cloud push
 * service, registers the device, reads settings from a bundled JSON asset, creates a notification
 * channel and registers any phone-vendor push channels that are configured. The only shared state
 * is applogMetaJSON. parseUnisdkConfig fills it, and getConfigString reads it for the channel and
 * vendor steps. Because of this, initCloudChannel has to parse the config before it calls
 * initAndroidOPush or initThirdPush. Otherwise every lookup returns null.
 */
package com.torbenix.unisdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.torbenix.fenvevio.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorApplication extends com.torbenix.unisdk.selberix.VendorApplication {
    private static final String tag = "Application push";
    private static final String CONFIG_KEY_CHANNEL_ID = "android_channel_id";
    private static final String CONFIG_KEY_CHANNEL_NAME = "android_channel_name";
    private static final String CONFIG_KEY_CHANNEL_DESCRIPTION = "android_channel_description";
    private static final String CHANNEL_NAME = "Game Push";
    private static final String CHANNEL_ID = "FENVEVIO_ALIYUN_CHANNEL_1001";

    /**
     * Holds the "meta" object of the first "sdks" entry whose "class" equals VendorSDK's class
     * name. It stays null until parseUnisdkConfig finds such an entry, and for good if it never
     * does.
     */
    private JSONObject applogMetaJSON = null;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(tag, "push application onCreate");

        initCloudChannel();
    }

    /**
     * 初始化推送渠道
     * 适配 Android 8.0 (SDK 26)
     */
    private void initAndroidOPush() {
        // NotificationChannel exists only from API 26. Returning early keeps older devices away
        // from that class, and they post without channels.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        String channelName = getConfigString(CONFIG_KEY_CHANNEL_NAME);
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both fall
        // back to the built-in default.
        if (TextUtils.isEmpty(channelName)) {
            channelName = CHANNEL_NAME;
        }
        String channelId = getConfigString(CONFIG_KEY_CHANNEL_ID);
        if(TextUtils.isEmpty(channelId)){
            channelId = CHANNEL_ID;
        }
        LogUtil.i("channelId: " + channelId + " ,channelName: " + channelName);
        // The platform keeps a channel's importance once it has been created under a given id.
        // Calling this again with the same id only updates the name and description.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.setShowBadge(true);
        String channelDescription = getConfigString(CONFIG_KEY_CHANNEL_DESCRIPTION);
        if (!TextUtils.isEmpty(channelDescription)) {
            channel.setDescription(channelDescription);
        }
        NotificationManager mNotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifManager != null) {
            mNotifManager.createNotificationChannel(channel);
        }
    }

    private void initCloudChannel() {
        // The factory has to be initialized before getCloudPushService is called, and this happens
        // before any config is read.
        PushServiceFactory.init(this);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();

        pushService.setPushIntentService(FenveVioIntentService.class);
        // The code after this call does not wait for the outcome. Both callbacks only log, and the
        // device id is read only once registration has succeeded.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(tag, "application register onSuccess response: " + response + " ,deviceId: " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.i(tag, "application register onFailed errorCode: " + errorCode + " ,errorMessage: " + errorMessage);

            }

        });
        // The channel and vendor steps get their values through getConfigString. They must
        // therefore run after parsing.
        parseUnisdkConfig();
        initAndroidOPush();
        initThirdPush();
    }

    /**
     * 获取配置文件信息
     */
    private String getConfigString(String key) {
        if (applogMetaJSON != null) {
            return applogMetaJSON.optString(key, null);
        }
        return null;
    }

    /**
     * 解析配置文件信息
     */
    private void parseUnisdkConfig() {
        try {
            InputStream inputStream = getResources().getAssets().open("unisdk/sdkconfig.json");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int len;
            // The asset is copied in 4096-byte chunks until read returns -1, so files of any size
            // are read whole.
            while ((len = inputStream.read(chunk)) != -1) {
                bos.write(chunk, 0, len);
            }
            byte[] buf = bos.toByteArray();
            inputStream.close();
            // With no charset given, the bytes are decoded with the platform default, which on
            // Android is UTF-8.
            String fileString = new String(buf);
            JSONObject json = new JSONObject(fileString);
            JSONArray sdkArray = json.getJSONArray("sdks");
            // Only the first matching entry is used. The break stops the loop, so later entries
            // with the same class are ignored.
            for (int i = 0; i < sdkArray.length(); i++) {
                JSONObject obj = (JSONObject) sdkArray.get(i);
                String className = obj.optString("class");
                LogUtil.i("className: " + className);
                if (TextUtils.equals(className, VendorSDK.class.getName())) {
                    // If "meta" is missing or is not an object, this throws. The catch below then
                    // leaves the field null.
                    applogMetaJSON = obj.getJSONObject("meta");
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure here leaves applogMetaJSON null: a missing asset, bad JSON, a missing
            // "sdks" key, or a non-object array element. Callers then get null for
            // every key, so the channel uses its defaults and only manifest-driven vendors can
            // register.
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-zero Integer or Long, or a non-empty String. Boolean, Float and
     * any other meta-data type give false. For example, a numeric app id such as 10086 is stored
     * by the manifest as an Integer and passes, while 0 fails. A lookup failure also gives false.
     */
    private boolean isManifestNotEmpty(String key) {
        ApplicationInfo appInfo = null;
        Object v = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data
            if (appInfo.metaData != null) {
                v = appInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (v != null) {
            if (v.getClass() == Integer.class) {
                return (Integer) v != 0;
            } else if (v.getClass() == String.class) {
                String str = (String) v;
                return !TextUtils.isEmpty(str);
            } else if (v.getClass() == Long.class) {
                return (Long) v != 0;
            }
        }
        return false;

    }

    /**
     * 初始化第三方手机用户推送 小米、华为、OPPO、魅族、vivo
     */
    private void initThirdPush() {
        // Xiaomi is registered only when both its app id and its app key are present in the config
        // meta.
        String MI_APPID = getConfigString("mi_appid");
        String MI_APPKEY = getConfigString("mi_appkey");

        // 初始化小米
        if (!TextUtils.isEmpty(MI_APPID) && !TextUtils.isEmpty(MI_APPKEY)) {
            Log.i(tag, "mi push register");
            try {
                // Catching Throwable also covers Errors, such as a vendor library missing at
                // runtime. A failure in one vendor is logged and does not stop the vendors after
                // it or app startup.
                MiPushRegister.register(this, MI_APPID, MI_APPKEY);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 初始化华为推送
        if (isManifestNotEmpty("com.huawei.hms.client.appid")) {
            Log.i(tag, "huawei push register");
            try {
                HuaWeiRegister.register(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }


        // 初始化OPPO推送
        String OPPO_APPID = getConfigString("oppo_appkey");
        String OPPO_APPSECRET = getConfigString("oppo_appsecret");
        if (!TextUtils.isEmpty(OPPO_APPID) && !TextUtils.isEmpty(OPPO_APPSECRET)) {
            Log.i(tag, "oppo push register");
            try {
                OppoRegister.register(this, OPPO_APPID, OPPO_APPSECRET);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 初始化魅族推送
        String MZ_APPID = getConfigString("mz_appid");
        String MZ_APPKEY = getConfigString("mz_appkey");
        if (!TextUtils.isEmpty(MZ_APPID) && !TextUtils.isEmpty(MZ_APPKEY)) {
            Log.i(tag, "meizu push register");
            try {
                MeizuRegister.register(this, MZ_APPID, MZ_APPKEY);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 初始化VIVO推送
        if (isManifestNotEmpty("com.vivo.push.api_key") && isManifestNotEmpty("com.vivo.push.app_id")) {
            Log.i(tag, "vivo push register");
            try {
                VivoRegister.register(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


}
