/*
 * Connects the game to the XDataEngine event engine. Java callers can set up the engine with
 * initServer and send events with the static commitEvent methods. The Lua side sends JSON through
 * jsonCast, and its call type routes to start-up, event commit or data update. Activity lifecycle
 * hooks are forwarded to the engine. The paths share static state: sHasInitJF stops
 * startWithConfig from initialising a second time, and initParam fills sInitParam and the package
 * times that checkEvent later compares in order to report a changed update time as an sdk.install
 * event.
 */
package com.torbenix.unisdk.jf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Base64;

import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.melbenex.sdk.export.AgaConfig;
import cn.melbenex.sdk.export.InitParam;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.utils.DeviceInfoUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    private static final String vendor_name = "JF";
    private static final String TAG = "JF";
    /**
     * This fixed bizSrc goes into every InitParam that initParam builds, which is separate from
     * the bizSrc argument of initServer, since that argument only changes the server host.
     */
    private static final String BIZ_SRC = "hysdk";

    /**
     * Becomes true after an engine init call. initServer sets it without reading it, while
     * startWithConfig skips init when it is already true.
     */
    private static boolean sHasInitJF = false;
    /**
     * Both package times are filled by initParam and stay 0 until then, or when the package lookup
     * fails. checkEvent reads them.
     */
    private static long sFirstInstallTime;
    private static long sLastUpdateTime;

    /**
     * Holds the last InitParam built by initParam, and startWithConfig depends on this field
     * because it ignores the return value.
     */
    private static InitParam sInitParam;

    /**
     * Caches the parsed sdkconfig.json asset and stays null after a failed read, so the next load
     * tries again.
     */
    private static JSONObject sConfigJsonObj;

    private static final String CAST_INIT_JF = "CAST_INIT_JF";              // jsonCast的第一个参数为callType，接收端用callType来做区分
    private static final String CAST_COMMIT_EVENT = "CAST_COMMIT_EVENT";
    private static final String CAST_UPDATE_DATA = "CAST_UPDATE_DATA";
    private static final String CONFIG_KEY_GAME_ID = "game_id";   // sdkconfig.json里的字段
    private static final String CONFIG_KEY_CHANNEL = "channel";
    /**
     * This EjoyPreference key holds the last package update time that has already been reported.
     */
    private static final String SP_KEY_LAST_UPDATE_TIME = "sp_key_last_update_time";

    @Override
    protected void vendorInit(Activity context, JSONObject sdkInfo, InitListener listener, SDKDelegate delegate) {
        // Reports success at once without touching the engine, because engine setup happens later
        // through initServer or a CAST_INIT_JF cast.
        onVendorInitSuccess();
    }

    /**
     * Works the same as the four-argument form with no bizSrc, so the host is built from env
     * alone.
     */
    public static boolean initServer(Context context, boolean debuggable, String env) {
        return initServer(context, debuggable, env, null);
    }

    /**
     * Initialises the engine with identity data from initParam and a config that holds only the
     * debug flag and the server derived from env and bizSrc. When env is null or empty it returns
     * false without touching the engine. Otherwise it calls init each time and returns true.
     */
    public static boolean initServer(Context context, boolean debuggable, String env, String bizSrc) {
        if (TextUtils.isEmpty(env)) {
            return false;
        }

        InitParam initParam = initParam(context);
        XDataEngine.getInstance().init(
                initParam,
                new AgaConfig.Builder()
                        .debuggable(debuggable)
                        .setAgaApiServer(getServerByType(env, bizSrc))
                        .build()
        );

        sHasInitJF = true;
        return true;
    }

    public static void commitEvent(String name, String json, boolean toServer) {
        // toJson turns a null, empty or unparsable string into an empty parameter object, and
        // toServer chooses commitEventToServer over commitEvent.
        JSONObject jsonObj = toJson(json);
        if (toServer) {
            XDataEngine.getInstance().commitEventToServer(name, jsonObj);
        } else {
            XDataEngine.getInstance().commitEvent(name, jsonObj);
        }
    }

    /**
     * The map form hands the given map to the engine as it is.
     */
    public static void commitEvent(String name, Map<String, ? extends Object> params, boolean toServer) {
        if (toServer) {
            XDataEngine.getInstance().commitEventToServer(name, params);
        } else {
            XDataEngine.getInstance().commitEvent(name, params);
        }
    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);
        // Each lifecycle hook forwards to the engine only after the base class has handled the
        // event.
        XDataEngine.getInstance().onResume();
    }

    @Override
    public void onPause(Activity context) {
        super.onPause(context);
        XDataEngine.getInstance().onPause();
    }


    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);
        XDataEngine.getInstance().onDestroy();
    }

    @Override
    public void jsonCast(String type, String data, byte[] bytes) {
        // toJson never returns null, so a bad payload reaches the handlers as an empty object.
        JSONObject jsonObj = toJson(data);
        LogUtil.i(TAG, "jsonCast, callType:" + type + ", json:" + data);
        // type must not be null, because a String switch throws on null, and any unrecognised type
        // is logged and otherwise ignored.
        switch (type) {
            case CAST_INIT_JF:
                startWithConfig(jsonObj);
                break;
            case CAST_COMMIT_EVENT:
                commitEvent(jsonObj);
                break;
            case CAST_UPDATE_DATA:
                onUpdate(jsonObj);
                break;
        }
    }

    /**
     * Lower-cases env and appends "-" plus bizSrc when bizSrc is non-empty. For example, env
     * "Test" with bizSrc "hysdk" gives a host that starts with "test-hysdk-log-collector". env
     * must be non-null, which initServer checks beforehand.
     */
    private static String getServerByType(String env, String bizSrc) {
        env = env.toLowerCase();
        String env_biz_src = env;
        if (!TextUtils.isEmpty(bizSrc)) {
            env_biz_src += "-" + bizSrc;
        }
        String url = "https://" + env_biz_src +"-log-collector.example/log/gbi_log";
        LogUtil.i(TAG, "getServerByType, url:" + url);
        return url;
    }

    private void startWithConfig(JSONObject configJsonObj) {
        if (configJsonObj == null) {
            LogUtil.e(TAG, "startWithConfig failed, configJson is null!");
            return;
        }

        String apiServerUrl = configJsonObj.optString(LuaConstants.ConfigKey.API_SERVER);
        // Missing keys become empty strings, and cert_base64 must be valid Base64 because
        // Base64.decode throws IllegalArgumentException on malformed input.
        byte[] caBase64 = Base64.decode(configJsonObj.optString(LuaConstants.ConfigKey.CERT_BASE64), Base64.DEFAULT);
        String caName = configJsonObj.optString(LuaConstants.ConfigKey.CERT_NAME);

        boolean debuggable = configJsonObj.optBoolean(LuaConstants.ConfigKey.DEBUGGABLE, false);
        // Defaults apply when a key is missing or cannot be converted: heart time 120000, store
        // size 10000, upload batch 50, one retry, upload time 30000, expiry 7, and internal events
        // off.
        int heatTime = configJsonObj.optInt(LuaConstants.ConfigKey.HEART_TIME, 120000);
        int maxStoreSize = configJsonObj.optInt(LuaConstants.ConfigKey.MAX_STORE_SIZE, 10000);
        int maxUpload = configJsonObj.optInt(LuaConstants.ConfigKey.MAX_UPLOAD_COUNT, 50);
        int retryCount = configJsonObj.optInt(LuaConstants.ConfigKey.RETRY_COUNT, 1);
        int uploadTime = configJsonObj.optInt(LuaConstants.ConfigKey.UPLOAD_TIME, 30000);
        int expireDay = configJsonObj.optInt(LuaConstants.ConfigKey.EXPIRE_DAY, 7);
        boolean uploadInternalEventsEnable = configJsonObj.optBoolean(LuaConstants.ConfigKey.UPLOAD_INTERNAL_EVENTS_ENABLE, false);

        JSONArray privacyFieldsJArr = configJsonObj.optJSONArray(LuaConstants.ConfigKey.WHITE_PRIVACY_FIELDS);
        // A missing array gives a zero-length result, so the loop never reads the null array, and
        // optString turns any non-string elements into text.
        String[] privacyFields = new String[privacyFieldsJArr != null ? privacyFieldsJArr.length() : 0];
        for (int i=0; i<privacyFields.length; i++) {
            privacyFields[i] = privacyFieldsJArr.optString(i);
        }

        JSONArray eventPrefixJArr = configJsonObj.optJSONArray(LuaConstants.ConfigKey.WHITE_EVENT_PREFIX_ARR);
        String[] eventPrefixs = new String[eventPrefixJArr != null ? eventPrefixJArr.length() : 0];
        for (int i=0; i<eventPrefixs.length; i++) {
            eventPrefixs[i] = eventPrefixJArr.optString(i);
        }

        AgaConfig agaConfig = new AgaConfig.Builder()
                .setAgaApiServer(apiServerUrl)
                .setCAData(caName, caBase64)
                .debuggable(debuggable)
                .setHeartTime(heatTime)
                .setMaxStoreSize(maxStoreSize)
                .setMaxUpload(maxUpload)
                .setRetryCount(retryCount)
                .setUploadTime(uploadTime)
                .setWhitePrivacyFields(privacyFields)
                .setWhiteEventPrefixArr(eventPrefixs)
                .setExpire(expireDay)
                .setUploadInternalEventsEnable(uploadInternalEventsEnable)
                .build();

        // If initServer or an earlier start has already set the flag, the new config reaches the
        // engine only through startService.
        if (!sHasInitJF) {
            // Called only for its side effect of refreshing sInitParam and the package times, and
            // getAppContext comes from the base class.
            initParam(getAppContext());
            XDataEngine.getInstance().init(
                    sInitParam,
                    agaConfig
            );
            sHasInitJF = true;
        }

        // Runs on every CAST_INIT_JF after any init, so a repeated start passes the latest config
        // to the engine.
        XDataEngine.getInstance().startService(agaConfig);
    }

    /**
     * Builds the identity parameters, stores them in sInitParam, and refreshes the package times
     * that checkEvent reads.
     */
    private static InitParam initParam(Context context) {
        sInitParam = new InitParam();
        sInitParam.context = context;
        // sdkVer is the host package's versionName, or an empty string when the lookup fails.
        sInitParam.sdkVer = getVersionName(context);

        JSONObject configJsonObj = loadJSONFromAsset(context);
        // When the config or the key is missing, gameId is an empty string and appId mirrors it.
        sInitParam.gameId = configJsonObj.optString(CONFIG_KEY_GAME_ID);
        sInitParam.appId = sInitParam.gameId;

        String dsChannelId = DeviceInfoUtil.getDSChannelId(context);
        String dsSubChannelId = DeviceInfoUtil.getDSSubChannelId(context);
        // The channel from DeviceInfoUtil takes priority. Only when it is empty is the sdkconfig
        // channel used: that hex string is turned into bytes, passed through ByteUtil.reverseBit
        // and read with the platform default charset. The sub-channel has no fallback.
        if (TextUtils.isEmpty(dsChannelId)) {
            String channelAssets = configJsonObj.optString(CONFIG_KEY_CHANNEL);
            byte[] channelBytes = ByteUtil.reverseBit(StringUtil.fromHexString(channelAssets));
            dsChannelId = new String(channelBytes);
        }

        sInitParam.channelId = dsChannelId;
        sInitParam.subChannelId = dsSubChannelId;
        sInitParam.bizSrc = BIZ_SRC;

        sFirstInstallTime = getPackageFirstInstallTime(context);
        sLastUpdateTime = getPackageLastUpdateTime(context);

        return sInitParam;
    }

    /**
     * Rejects a payload that has no event_name and treats missing params as an empty object. It
     * runs checkEvent first, so any sdk.install event is committed ahead of this event.
     */
    private void commitEvent(JSONObject configJsonObj) {
        if (configJsonObj == null) {
            LogUtil.e(TAG, "commitEvent failed, data json is null!");
            return;
        }

        String eventName = configJsonObj.optString(LuaConstants.ParamKey.EVENT_NAME);
        if (TextUtils.isEmpty(eventName)) {
            LogUtil.e(TAG, "commitEvent failed, event_name is empty!");
            return;
        }

        JSONObject paramsJsonObj = configJsonObj.optJSONObject(LuaConstants.ParamKey.PARAMS);
        if (paramsJsonObj == null) {
            paramsJsonObj = new JSONObject();
        }
        checkEvent(eventName);
        XDataEngine.getInstance().commitEvent(eventName, paramsJsonObj);
    }

    /**
     * Acts only on sdk.startup.success. When the stored update time differs from sLastUpdateTime,
     * it saves the new value and then commits sdk.install, so each distinct update time is
     * reported once. For example, a stored 5000 against a current 6000 sends one event and stores
     * 6000, and the next startup sees 6000 on both sides and sends nothing.
     */
    private void checkEvent(String eventName) {
        if ("sdk.startup.success".equals(eventName)) {
            LogUtil.i(TAG, "checkEvent:" + eventName);
            long oldTime = EjoyPreference.getLong(SP_KEY_LAST_UPDATE_TIME);
            if (sLastUpdateTime != oldTime) {
                EjoyPreference.setLong(SP_KEY_LAST_UPDATE_TIME, sLastUpdateTime);

                Map<String, Object> map = new HashMap<>();
                // A time of 0 means the lookup failed or initParam never ran, and the field is
                // then left out instead of being sent as 0.
                if (sFirstInstallTime > 0)
                    map.put("installTime", sFirstInstallTime);
                else
                    LogUtil.e(TAG, "checkEvent failed, firstInstallTime is 0");
                if (sLastUpdateTime > 0)
                    map.put("updateTime", sLastUpdateTime);
                else
                    LogUtil.e(TAG, "checkEvent failed, lastUpdateTime is 0");
                XDataEngine.getInstance().commitEvent("sdk.install", map);
            }
        }
    }

    private void onUpdate(JSONObject configJsonObj) {
        if (configJsonObj == null) {
            LogUtil.e(TAG, "onUpdate failed, data json is null!");
            return;
        }

        // Each call starts from a fresh InitParam that holds only the keys present in this
        // payload, which is handed to the engine after the loop, and unrecognised keys are
        // skipped.
        InitParam initParam = new InitParam();

        Iterator<String> itKeys = configJsonObj.keys();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            // optString turns numbers and booleans into strings, so a numeric player_level arrives
            // as text.
            String value = configJsonObj.optString(key);

            if (LuaConstants.RoleKey.ROLE_PLAYER_ID.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.roleId = "empty";
                } else {
                    initParam.roleId = value;
                }
            } else if (LuaConstants.RoleKey.ROLE_PLAYER_LEVEL.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.roleLevel = "empty";
                } else {
                    initParam.roleLevel = value;
                }
            } else if (LuaConstants.RoleKey.ROLE_PLAYER_NAME.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.roleName = "empty";
                } else {
                    initParam.roleName = value;
                }
            } else if (LuaConstants.RoleKey.ROLE_SERVER_ID.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.serverId = "empty";
                } else {
                    initParam.serverId = value;
                }
            } else if (LuaConstants.RoleKey.ROLE_SERVER_NAME.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.serverName = "empty";
                } else {
                    initParam.serverName = value;
                }
            } else if (LuaConstants.RoleKey.UID.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.accountId = "empty";
                } else {
                    initParam.accountId = value;
                }
            } else if (LuaConstants.RoleKey.CHANNEL_UID.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.chuid = "empty";
                } else {
                    initParam.chuid = value;
                }
            } else if (LuaConstants.RoleKey.CHANNEL_USER_TYPE.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    initParam.chUserType = "empty";
                } else {
                    initParam.chUserType = value;
                }
            } else if (LuaConstants.ConfigKey.CHANNEL_ID.equals(key)) {
                // Channel fields are copied exactly as given, even when they are empty.
                initParam.channelId = value;
            } else if (LuaConstants.ConfigKey.SUB_CHANNEL .equals(key)) {
                initParam.subChannelId = value;
            } else if (LuaConstants.ConfigKey.API_SERVER.equals(key)) {
                // A non-empty api_server is applied at once through onUpdateConfig with a config
                // that holds only that server, before onUpdate runs with the other fields.
                LogUtil.i(TAG, "onUpdate api_server, key:" + key + ", value:" + value);
                if (!TextUtils.isEmpty(value)) {
                    AgaConfig agaConfig = new AgaConfig.Builder()
                            .setAgaApiServer(value)
                            .build();
                    XDataEngine.getInstance().onUpdateConfig(agaConfig);
                } else {
                    LogUtil.e(TAG, "onUpdate api_server failed, apiServer is null");
                }
            }
        }

        XDataEngine.getInstance().onUpdate(initParam);
    }

    private static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Looks up the host package named by the context, and any exception leaves the empty
            // default in place.
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the package's first install time in milliseconds since the epoch, or 0 if the lookup
     * throws, and checkEvent treats 0 as unknown.
     */
    public static long getPackageFirstInstallTime(Context context) {
        Context ctx = context.getApplicationContext();
        String packageName = ctx.getPackageName();
        long firstInstallTime;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            firstInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            firstInstallTime = 0;
        }
        return firstInstallTime;
    }

    /**
     * Performs the same application-context lookup for lastUpdateTime, which changes when the
     * package is updated, with the same 0 fallback.
     */
    public static long getPackageLastUpdateTime(Context context) {
        Context ctx = context.getApplicationContext();
        String packageName = ctx.getPackageName();
        long lastUpdateTime;
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            lastUpdateTime = info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            lastUpdateTime = 0;
        }
        return lastUpdateTime;
    }

    /**
     * Null or empty input and any parse failure all give an empty JSONObject, so callers never
     * receive null.
     */
    private static JSONObject toJson(String jsonString) {
        JSONObject jsonObj = new JSONObject();
        if (TextUtils.isEmpty(jsonString)) {
            return jsonObj;
        }
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Reads unisdk/sdkconfig.json from assets in 4096-byte chunks, decodes it as UTF-8 and caches
     * the parsed result. On a read or parse failure it returns a new empty object and leaves the
     * cache null, so each later call tries again.
     */
    private static JSONObject loadJSONFromAsset(Context context) {
        if (sConfigJsonObj == null) {
            try {
                InputStream is = context.getAssets().open("unisdk/sdkconfig.json");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int size;
                while ((size = is.read(chunk)) != -1) {
                    bos.write(chunk, 0, size);
                }
                byte[] buffer = bos.toByteArray();
                is.close();
                String json = new String(buffer, "UTF-8");
                sConfigJsonObj = new JSONObject(json);
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (sConfigJsonObj != null) {
            return sConfigJsonObj;
        }

        return new JSONObject();
    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "2.0.7.4";
    }
}
