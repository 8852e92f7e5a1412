/*
 * Bridges a crash-reporting SDK into the SDK framework. vendorInit configures CrashSdkImpl from
 * the vendor config, installs its crash handler for the main thread and for UI-thread errors, and
 * registers this object with EjoyCrash to receive script errors. Script-side calls then arrive in
 * jsonCast as a callType string and a JSON payload, which is parsed and routed to methods that
 * forward channel, user, header, cache and custom-log data to CrashSdkImpl.getInstance(). Script
 * errors from either onReceiveError overload are written through the same createCustomLogFile
 * call.
 */
package com.torbenix.unisdk.crashsdk;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.torbenix.fenvevio.EjoyCrash;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements EjoyCrash.OnReceiveErrorListener {
    /**
     * Used both as the SDK name returned by getSDKName and, through TAG, as the log tag.
     */
    private static final String vendor_name = "CRASH_SDK";

    ///////////////////////////////////////////////////////////////////////
    // config keys
    private static final String CONFIG_KEY_APP_ID = "app_id";
    private static final String CONFIG_KEY_DEBUGGABLE = "debuggable";
    private static final String CONFIG_KEY_BUILD_TIME = "build_time";
    private static final String CONFIG_KEY_IS_INTERNATIONAL = "is_international";

    // 游戏id
    private static final String CONFIG_KEY_GAME_ID = "game_id";

    // 渠道id
    private static final String CONFIG_KEY_CHANNEL_ID = "channel_id";

    ///////////////////////////////////////////////////////////////////////
    private static final String TAG = vendor_name;

    ///////////////////////////////////////////////////////////////////////
    // callType for Lua
    private static final String CAST_INIT_CRASH_SDK = "CAST_INIT_CRASH_SDK";
    private static final String CAST_CRASH_SDK_UPDATE_DATA = "CAST_CRASH_SDK_UPDATE_DATA";
    private static final String CAST_CREATE_CUSTOM_LOG = "CAST_CREATE_CUSTOM_LOG";
    private static final String CAST_ADD_HEADER_INFO = "CAST_ADD_HEADER_INFO";
    private static final String CAST_ADD_CACHED_INFO = "CAST_ADD_CACHED_INFO";

    /**
     * Keys read from jsonCast payloads; a missing key reads as an empty string through optString.
     */
    private static final String LUA_PARAM_KEY_UID = "uid";
    private static final String LUA_PARAM_KEY_STACK_TRACE = "stackTrace";
    private static final String LUA_PARAM_KEY_LOG_TYPE   = "logType";
    private static final String LUA_PARAM_KEY_LOG_LEVEL   = "logLevel";
    private static final String LUA_PARAM_KEY_ERR_MSG    = "errMsg";
    private static final String LUA_PARAM_KEY_STACK_HASH = "stackHash";
    private static final String LUA_PARAM_KEY_EXTRA      = "extra";
    private static final String LUA_PARAM_KEY_KEY        = "key";
    private static final String LUA_PARAM_KEY_VALUE      = "value";

    private static final String CRASH_BLOCK_KEY_PLUGINS    = "sdk_plugin";

    private String getCrashCacheType(String logtype) {
        return logtype;
    }

    ///////////////////////////////////////////////////////////////////////
    private String mGameId;
    private String mChannelId;
    private boolean mIsInternational;

    @Override
    protected void vendorInit(Activity activity, JSONObject vendorConfig, InitListener listener, SDKDelegate delegate) {

        // Only the exact, case-sensitive text "true" enables debug or international mode; a JSON
        // boolean true also matches because optString turns it into text, while a missing key,
        // "false" or "TRUE" leaves the flag false.
        boolean isDebug = "true".equals(vendorConfig.optString(CONFIG_KEY_DEBUGGABLE, "false"));
        // A missing build time is passed on as an empty string, not null.
        String buildTime = vendorConfig.optString(CONFIG_KEY_BUILD_TIME, "");
        boolean isInternational = "true".equals(vendorConfig.optString(CONFIG_KEY_IS_INTERNATIONAL, "false"));
        doInit(activity, vendorConfig.optString(CONFIG_KEY_APP_ID, ""), isDebug, isInternational, buildTime);

        // Registered after doInit, so script errors delivered through EjoyCrash reach
        // onReceiveError only once CrashSdkImpl has been initialized.
        EjoyCrash.registerErrorListener(this);
        // Success is reported synchronously; nothing here checks the outcome of the crash SDK
        // setup.
        onVendorInitSuccess();
    }

    /**
     * Runs in a fixed order: configuration first, then the handler for the main thread, then the
     * handler used by UIHandler, so no handler is attached before init has received the app id and
     * flags.
     */
    private void doInit(final Activity activity, String appId, boolean isDebug, boolean isInternational, String buildTime) {

        CrashSdkImpl crashSdkImpl = CrashSdkImpl.getInstance();

        crashSdkImpl.init(activity, appId, isDebug, isInternational, buildTime);

        // 创建异常信息收集
        ICrashHandler crashHandler = CrashSdkImpl.getInstance();
        // 确保主线程的异常信息收集
        crashHandler.ensureCrashHandler(Looper.getMainLooper().getThread());
        // 设置UI线程异常处理的方法
        UIHandler.setCrashHandler(crashHandler);
    }

    @Override
    protected void vendorExit(Activity activity) {
        CrashSdkImpl.getInstance().exit();
    }

    @Override
    public void jsonCast(String callType, String json, byte[] cast) {
        // Parsing happens before dispatch, so every handler gets a non-null object; malformed JSON
        // gives an empty one and each key then reads as an empty string.
        JSONObject args = toJSONObj(json);
        LogUtil.i(TAG, "jsonCast callType="+callType);
        switch (callType) {
            case CAST_INIT_CRASH_SDK:
                initWithConfig(args);
                break;
            case CAST_CRASH_SDK_UPDATE_DATA:
                refreshUserData(args);
                break;
            case CAST_CREATE_CUSTOM_LOG:
                createCustomLog(args);
                break;
            case CAST_ADD_HEADER_INFO:
                addHeaderInfo(args);
                break;
            case CAST_ADD_CACHED_INFO:
                addCacheInfo(args);
                break;
            default:
                // Unknown call types are only logged; the caller gets no error back.
                LogUtil.w(TAG, "jsonCast Invalid callType="+callType);
                break;

        }
    }

    /**
     * Returns the parsed object, or a new empty JSONObject after printing the stack trace when
     * parsing throws, so callers never need a null check.
     */
    private JSONObject toJSONObj(String data) {
        JSONObject args = null;
        try {
            args = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (args == null) {
            args = new JSONObject();
        }
        return args;
    }

    private void initWithConfig(JSONObject args) {
        args.optString(CONFIG_KEY_GAME_ID);
        String channelId = args.optString(CONFIG_KEY_CHANNEL_ID);

        // The channel id goes to refreshData with an empty string as the second argument; a
        // missing channel_id is sent as an empty string too.
        CrashSdkImpl.getInstance().refreshData(channelId, "");

        // Each call also attaches the sdk_plugin block, whose text comes from getAllPluginsString
        // and is an empty string.
        CrashSdkImpl.getInstance().addCrashStackBlock(CRASH_BLOCK_KEY_PLUGINS, getAllPluginsString());
    }

    private void refreshUserData(JSONObject args) {
        String uid = args.optString(LUA_PARAM_KEY_UID);
        // A payload without uid passes an empty string to updateUserData.
        CrashSdkImpl.getInstance().updateUserData(uid);
    }

    private void createCustomLog(JSONObject args) {
        String stacktrace = args.optString(LUA_PARAM_KEY_STACK_TRACE);
        String logtype = args.optString(LUA_PARAM_KEY_LOG_TYPE);
        String loglevel = args.optString(LUA_PARAM_KEY_LOG_LEVEL);
        String errMsg = args.optString(LUA_PARAM_KEY_ERR_MSG);
        String stackhash = args.optString(LUA_PARAM_KEY_STACK_HASH);
        String extra = args.optString(LUA_PARAM_KEY_EXTRA);
        // The argument order differs from the order the keys are read: stack trace, message,
        // level, hash, type, extra, the same order both onReceiveError overloads use.
        CrashSdkImpl.getInstance().createCustomLogFile(stacktrace, errMsg, loglevel, stackhash, logtype, extra);
    }

    private void addHeaderInfo(JSONObject args) {
        String key = args.optString(LUA_PARAM_KEY_KEY);
        String value = args.optString(LUA_PARAM_KEY_VALUE);

        // Both key and value must be non-empty; otherwise the pair is dropped with a warning, so
        // {"key":"zone"} with no value changes nothing.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LogUtil.w(TAG, "CrashSDK addHeaderInfo, key or value is empty string, ignored!");
            return;
        }
        CrashSdkImpl.getInstance().addHeaderInfo(key, value);
    }

    private void addCacheInfo(JSONObject args) {
        String key = args.optString(LUA_PARAM_KEY_KEY);
        String value = args.optString(LUA_PARAM_KEY_VALUE);

        // Same rule as addHeaderInfo: an empty key or value skips the call to addCacheInfo.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LogUtil.w(TAG, "CrashSDK addCacheInfo, key or value is empty string, ignored!");
            return;
        }
        CrashSdkImpl.getInstance().addCacheInfo(key, value);
    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public String getSDKVersionName() {
        return "3.2.0.1.3";
    }

    /**
     * Derives level and message from the leading lines of the stack trace. For "lua" the first
     * line is the message and the level stays "exception"; for "csharp" the first line is the
     * level and the second, if present, the message. Example with newline separators: csharp text
     * "Error\nBoom\n at X" gives level "Error" and message "Boom". Any other type, or an empty
     * trace, keeps an empty message and level "exception"; no stack hash is passed.
     */
    @Override
    public void onReceiveError(String logType, String stackTrace, String extraInfo) {
        LogUtil.e(TAG, "receive script crash，" + "logType:" + logType);
        String msgSeparator = System.getProperty("line.separator");
        String message = "";
        String logLevel = "exception";
        if (!TextUtils.isEmpty(stackTrace)) {
            // split treats the separator as a regular expression, and a non-empty string always
            // yields at least one element, so items[0] exists whenever this branch runs.
            String[] items = stackTrace.split(msgSeparator);
            if (items != null && items.length > 0) {
                if ("lua".equals(logType)) {
                    message = items[0];
                } else if ("csharp".equals(logType)) {
                    logLevel = items[0];
                    if (items.length > 1){
                        message = items[1];
                    }
                }
            }
        }
        CrashSdkImpl.getInstance().createCustomLogFile(stackTrace, message, logLevel, null, logType, extraInfo);
    }

    /**
     * Used when the caller has already separated level, message and hash; the values are forwarded
     * unchanged, only reordered to match createCustomLogFile.
     */
    @Override
    public void onReceiveError(String type, String loglevel, String message, String stackTrace, String stackHash, String extra) {
        LogUtil.e(TAG, "receive script crash，" + "logType:" + type);
        CrashSdkImpl.getInstance().createCustomLogFile(stackTrace, message, loglevel, stackHash, type, extra);
    }

    /**
     * Supplies the content of the sdk_plugin block added in initWithConfig; it returns an empty
     * string.
     */
    private String getAllPluginsString() {
        return "";
    }
}
