/*
 * Bridges requests from a Lua layer to Android-side services and sends results and events back to
 * it. Three entry points take a call type, a JSON string and an optional byte chunk. async_call
 * runs its handler on the UI thread and answers later through a callback id. sync_call runs on the
 * caller's thread and returns a JSON string or null. invoke handles one-way commands and hands
 * unlisted types to uiInvoke on the UI thread. Replies go out through FenveVio.onLuaCallback,
 * tagged with a category and an integer id, and init must run before onUnisdkEvent because it
 * fills the map that method reads.
 */
package com.torbenix.fenvevio;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.fenvevio.grant.GrantDelegate;
import com.torbenix.fenvevio.grant.GrantDelegateV2;
import com.torbenix.fenvevio.push.LocalNotificationManager;
import com.torbenix.fenvevio.scan.base.ScanQrCode;
import com.torbenix.fenvevio.share.SystemShare;
import com.torbenix.fenvevio.utils.EjoyUtils;
import com.torbenix.fenvevio.utils.GpuUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.QRCodeUtil;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.SDKProxyInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public entry point is static and reads shared state through FenveVio.getInstance(); only
 * the overridden callbacks and init use the instance map.
 */
public class LuaCall extends Call {
    private static final String TAG = "LuaCall";

    private static final String UNISDK_EVENT = "UNISDK_EVENT";
    /**
     * getSDKVersionName matches this name and then reads the version by reflection from a
     * BuildConfig class in another package, not from an adapter.
     */
    private static final String SDK_NAME_UNITY_SDK = "UNITYSDK";
    private static final String SDK_NAME_EJOY_SDK = "FENVEVIO"; // used to get fenvevio version name

    /**
     * This one constant is used in both async_call and sync_call, so the same call type is
     * answered either later through a callback id or at once as a return value.
     */
    private static final String GET_GOOGLE_ADVERTISING_ID = "GET_GOOGLE_ADVERTISING_ID";

    /**
     * These codes are the integer ids sent with UNISDK_EVENT callbacks; init maps event names onto
     * them, so "login" becomes 1 and "switch" becomes 7.
     */
    private static final int UNISDK_EVENT_LOGIN = 1;
    private static final int UNISDK_EVENT_LOGOUT = 2;
    private static final int UNISDK_EVENT_PAY = 3;
    private static final int UNISDK_EVENT_EVENT = 4;
    private static final int UNISDK_EVENT_INIT = 5;
    private static final int UNISDK_EVENT_EXIT = 6;
    private static final int UNISDK_EVENT_SWITCH = 7;


    /**
     * Stays null until init runs, and onUnisdkEvent dereferences it without a check.
     */
    private Map<String, Integer> unisdkEvents;

    /**
     * Left empty, so events arriving on this path produce no Lua callback.
     */
    @Override
    void onEvent(String channel, String event, JSONObject params, byte[] chunk) {
    }

    /**
     * Left empty as well; async replies reach Lua through onUnisdkAsyncCallback or
     * onAsyncCallResponse instead.
     */
    @Override
    void onAsyncCallback(String channel, String name, String cbid, JSONObject params, byte[] chunk) {
    }

    @Override
    void onUnisdkAsyncCallback(String channel, String name, String cbid, JSONObject params, byte[] chunk) {
        // The callback id arrives as a string and is parsed with Integer.valueOf, so a non-numeric
        // id throws NumberFormatException here. This overload hands over the JSONObject itself,
        // while onAsyncCallResponse passes its string form under the same "ASYNC_CALL" category.
        FenveVio.getInstance().onLuaCallback("ASYNC_CALL", Integer.valueOf(cbid), params, chunk);
    }

    @Override
    void onUnisdkEvent(String channel, String name, JSONObject params, byte[] chunk) {
        LogUtil.i(TAG + " onUnisdkEvent " + "channel: " + channel + " ,type: " + name + ", params: " + params.toString());
        // A name missing from the map gives a null code, and that null is passed on unchanged.
        Integer event = unisdkEvents.get(name);
        FenveVio.getInstance().onLuaCallback("UNISDK_EVENT", event, params, chunk);
    }

    @Override
    void init(Context ctx) {
        // A new map is built on each call, so calling init again replaces the earlier map instead
        // of adding to it.
        unisdkEvents = new HashMap<>();
        unisdkEvents.put("init", UNISDK_EVENT_INIT);
        unisdkEvents.put("login", UNISDK_EVENT_LOGIN);
        unisdkEvents.put("logout", UNISDK_EVENT_LOGOUT);
        unisdkEvents.put("pay", UNISDK_EVENT_PAY);
        unisdkEvents.put("exit", UNISDK_EVENT_EXIT);
        unisdkEvents.put("event", UNISDK_EVENT_EVENT);
        unisdkEvents.put("switch", UNISDK_EVENT_SWITCH);
    }

    /**
     * The JSON is parsed on the caller's thread before anything is posted. On a parse error the
     * method only logs and returns, so a Lua caller waiting on this cbid gets no reply from here.
     */
    public static void async_call(final String call_type, final int cbid, String json, final byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException ex) {
            Log.d("fenvevio", "async call json error " + json);
            return;
        }

        // The cbid is passed through unchanged to each handler so that its later reply can be
        // matched to the Lua request. params and chunk are captured by the runnable, so the
        // handler sees these same objects.
        Runnable run_on_ui = new Runnable() {
            @Override
            public void run() {
                switch (call_type) {
                    case "HTTP_GET":
                        EjoyHttp.get(cbid, params, chunk);
                        break;
                    case "HTTP_ADD_CERT":
                        EjoyHttp.addCert(cbid, params, chunk);
                        break;
                    case "HTTP_POST":
                        EjoyHttp.post(cbid, params, chunk);
                        break;
                    case "MODAL_OPEN":
                        EjoyModal.open(cbid, params, chunk);
                        break;
                    case "TIMER_ONCE":
                        EjoyTimer.once(cbid, params, chunk);
                        break;
                    case "QRCODE_SCAN":
                        Log.d("QRCODE_SCAN", json);
                        // The scanner receives the object from getCtx() as its context, together
                        // with the cbid and params; it does not receive the chunk.
                        ScanQrCode.getInstance().scan(FenveVio.getInstance().getCtx(), cbid, params);
                        break;
                    case "SHARE_TO_SYSTEM":
                        SystemShare.share(cbid, params, chunk);
                        break;
                    case "SHARE_TO_APP":
                        SystemShare.shareToApp(cbid, params, chunk);
                        break;
                    case "UNISDK_ASYNC_CALL":
                        Log.d("UNISDK_ASYNC_CALL", json);
                        // unisdkAsyncCall removes "channel" and "type" from this params object
                        // before forwarding the rest.
                        unisdkAsyncCall(cbid, params, chunk);
                        break;
                    case "MEDIA_START_RECORD":
                        Log.d("MEDIA_START_RECORD", json);
                        EJoyMedia.startRecord(FenveVio.getInstance().getCtx(), cbid, params, chunk);
                        break;

                    case "MEDIA_STOP_RECORD":
                        Log.d("MEDIA_STOP_RECORD", json);
                        EJoyMedia.stopRecord(FenveVio.getInstance().getCtx(), cbid, params, chunk);
                        break;

                    case "MEDIA_START_PLAY":
                        Log.d("MEDIA_START_PLAY", json);
                        EJoyMedia.startPlay(cbid, params, chunk);
                        break;

                    case "MEDIA_STOP_PLAY":
                        Log.d("MEDIA_STOP_PLAY", json);
                        EJoyMedia.stopPlay(cbid, params, chunk);
                        break;

                    case "MEDIA_DELETE":
                        Log.d("MEDIA_DELETE", json);
                        EJoyMedia.delete(cbid, params, chunk);
                        break;
                    case GET_GOOGLE_ADVERTISING_ID:
                        // Only the cbid is forwarded; params and chunk are ignored for this type.
                        EjoySysinfo.getGoogleAdvertisingIdAysnc(cbid);
                        break;

                    case "CHECK_PERMISSION":
                        GrantDelegate.checkPermission(cbid, params);
                        break;

                    case "CHECK_PERMISSION_V2":
                        GrantDelegateV2.checkPermission(cbid, params);
                        break;

                    case "WEBVIEW_CAPTURE":
                        LanviLorView.capture(cbid, params, chunk);
                        break;
                    case "SAVE_TO_ALBUM":
                        EjoyUtils.savePhotoToAlbum(cbid, params, chunk);
                        break;

                    case "APP_REVIEWS":
                        EjoyUtils.appReviews(cbid, params, chunk);
                        break;

                    case "GET_GPU_INFO":
                        GpuUtil.getGpuInfoWithCbid(cbid, params, chunk);
                        break;
                    // An unknown type is only logged, so no callback is ever sent for its cbid.
                    default:
                        Log.d("fenvevio", "async call type " + call_type + " not found");
                        break;
                }
            }
        };
        // The whole switch is handed to runOnUiThread, so handlers that touch views or dialogs do
        // not run directly on the calling thread.
        FenveVio.getInstance().getCtx().runOnUiThread(run_on_ui);
    }


    /**
     * The return value is the result JSON as a string, or null. Null comes back after a parse
     * error, for an unknown type, when the chosen handler yields null, or for MODAL_CLOSE, which
     * never sets a result.
     */
    public static String sync_call(String call_type, String json, byte[] chunk) {
        JSONObject jobj = null;
        JSONObject result = null;
        try {
            jobj = new JSONObject(json);
        } catch (JSONException ex) {
            Log.d("fenvevio", "sync call json error " + json);
            return null;
        }

        switch (call_type) {
            case "SYSINFO_DEVICE_ANDROID_ID":
                result = EjoySysinfo.getDeviceWithAndroidId(jobj, chunk);
                break;

            case "SYSINFO_DEVICE_ID":
                result = EjoySysinfo.deviceId();
                break;

            case "GET_UTDID":
                // toResultJson wraps a bare value under the key "value"; a UTDID of "abc" is
                // returned as the string {"value":"abc"}.
                result = toResultJson(EjoySysinfo.getUtdid());
                break;

            case "GET_OAID":
                result = toResultJson(EjoySysinfo.getOAID());
                break;

            case "GET_UUID":
                result = toResultJson(EjoySysinfo.getUuid());
                break;

            case "UNISDK_SYNC_CALL":
                Log.d("UNISDK_SYNC_CALL", json);
                // jobj is changed in place here: the routing keys are removed before the rest is
                // forwarded to the SDK proxy.
                result = unisdkSyncCall(jobj, chunk);
                break;

            case "SYSINFO_BATTERY":
                result = EjoySysinfo.getBattery();
                break;
            case "SYSINFO_NETWORK_TYPE":
                result = EjoySysinfo.getNetworkType();
                break;

            case "SYSINFO_NETWORK_TYPE_NAME":
                result = EjoySysinfo.getNetworkTypeName();
                break;

            case "SYSINFO_SCREEN":
                result = EjoySysinfo.getScreen(jobj, chunk);
                break;

            case "SYSINFO_MEMORY":
                result = EjoySysinfo.getMemory(FenveVio.getInstance().getCtx());
                break;

            case "SYSINFO_STORAGE":
                result = EjoySysinfo.getStorage(FenveVio.getInstance().getCtx());
                break;

            case "GET_STORAGE_INFO":
                result = EjoySysinfo.getStorageInfo(FenveVio.getInstance().getCtx());
                break;
            case "KILL_APP":
                // killProcess targets this app's own pid, so the caller may never receive the
                // value returned below.
                android.os.Process.killProcess(android.os.Process.myPid());
                return "";

            case "SYSINFO_OPENGL":
                result = EjoySysinfo.getOpenGLInfo(jobj, chunk);
                break;

            case "SYSINFO_APP_NAME":
                result = EjoySysinfo.getAppName();
                break;

            case "SYSINFO_APP_VERSION_CODE":
                result = EjoySysinfo.getAppVersionCode();
                break;

            case "SYSINFO_APP_VERSION_NAME":
                result = EjoySysinfo.getAppVersionName();
                break;
            case "SYSINFO_OS_VERSION":
                result = EjoySysinfo.getOSVersion();
                break;

            case "SYSINFO_MODEL":
                result = EjoySysinfo.getModel();
                break;
            case "SYSINFO_PACKAGE_NAME":
                result = EjoySysinfo.getPackageName();
                break;

            case "SYSINFO_BRAND":
                result = EjoySysinfo.getBrand();
                break;

            case "SYSINFO_STATIC_LIST":
                result = EjoySysinfo.getDeviceStaticInfo();
                break;

            case "SYSINFO_WIFI_INFO":
                result = EjoySysinfo.getWifiInfo();
                break;

            case "KEYSTORE_GET":
                result = EjoyUtils.getKey(jobj, chunk);
                break;

            case "GET_MANIFEST_META_DATA":
                result = EjoyUtils.getMetaData(jobj);
                break;

            case "GET_SDK_INFOS":
                result = SDKProxy.getInstance().getSDKInfos();
                break;

            case GET_GOOGLE_ADVERTISING_ID:
                result = toResultJson(EjoySysinfo.getGoogleAdvertisingId());
                break;

            case "WEBVIEW_IS_OPENED":
                result = LanviLorView.isOpened(jobj, chunk);
                break;
            case "UNISDK_GET_ABILITY":
                result = unisdkAbility(jobj, chunk);
                break;

            case "MEDIA_RECORD_DIR":
                Log.d("MEDIA_RECORD_DIR", json);
                result = EJoyMedia.get_record_dir();
                break;
            case "GET_CUTOUT_INFO":
                result = toResultJson(EjoySysinfo.getCutoutInfo());
                break;
            case "GET_SDK_VERSION_NAME":
                // An unknown or missing SDK name still produces a result object, holding an empty
                // version under "value".
                String sdkVersionName = getSDKVersionName(jobj);
                result = toResultJson(sdkVersionName);
                break;
            case "ADD_LOCAL_NOTIFICATION":
                result = LocalNotificationManager.addLocalNotification(FenveVio.getInstance().getCtx(), jobj);
                break;
            case "GET_EXT_STG_DIR":
                Log.d("GET_EXT_STG_DIR", json);
                result = EjoyUtils.get_ext_stg_dir(FenveVio.getInstance().getCtx());
                break;
            case "HAS_PKG_INSTALLED":
                // optString returns an empty string when "pkgName" is absent, so the lookup still
                // runs without an exception.
                String pkgName = jobj.optString("pkgName");
                result = EjoySysinfo.hasPkgInstalled(FenveVio.getInstance().getCtx(), pkgName);
                break;
            case "SUPPORT_SAVE_TO_ALBUM":
                // The result is an empty object, so the caller gets "{}" instead of null.
                result = new JSONObject();//保留接口
                break;
            case "SUPPORT_APP_REVIEWS":
                result = EjoyUtils.isSupportedAppReviews();
                break;

            case "SYSINFO_CAN_OPEN_URL":
                result = EjoySysinfo.canOpenUrl(jobj);
                break;

            case "MODAL_CLOSE":
                // The modal is closed on the caller's thread, not through runOnUiThread, and
                // result stays null, so the caller gets null.
                EjoyModal.close();
                break;
            case "IS_SUPPORT_HARDWARE_INFO":
                // Always answers {"value":true} without checking anything on the device.
                result = toResultJson(true);
                break;
            default:
                Log.d("fenvevio", "sync call type " + call_type + " not found");
                break;
        }

        // Callers must treat null as "no result", since it covers failures, unknown types and
        // calls that return no data.
        if(result != null){
            return result.toString();
        }else{
            return null;
        }
    }

    /**
     * Returns nothing and sends no callback. The types listed in the switch run on the caller's
     * thread, and any other type, including an unknown one, goes to uiInvoke.
     */
    public static void invoke(final String call_type, String json, final byte[] chunk) {
        final JSONObject params;
        try {
            params = new JSONObject(json);
        } catch (JSONException ex) {

            Log.d("fenvevio", "invoke json error " + json);
            return;
        }

        LogUtil.d(TAG, "invoke received, call_type:" + call_type);
        switch (call_type) {
            case "LOG_PARAMS":
                LogUtil.i("[fenvevio lua] log params: " + params.toString());
                break;
            case "OPEN_LOG":
                LogUtil.openLog(params);
                break;
            case "KEYSTORE_SET":
                EjoyUtils.setKey(params, chunk);
                break;

            case "KEYSTORE_DELETE":
                EjoyUtils.deleteKey(params,chunk);
                break;

            case "KEYSTORE_CLEAR":
                EjoyUtils.clearData(params,chunk);
                break;

            case "GOTO_APPLICATION_SETTINGS":
                EjoyPermissionHelper.gotoAppSettings(FenveVio.getInstance().getCtx());
                break;
            case "LUA_ADAPTER_OUTPUT":
                // optString gives an empty message when "message" is missing, so the adapter
                // output is still called.
                SDKCall.getIntance().onLuaAdapterOutput(params.optString("message"));
                break;
            default:
                // The unknown-type case is only detected inside uiInvoke, on the UI thread, where
                // it is logged.
                uiInvoke(call_type, params, chunk);
                break;
        }


    }

    /**
     * Takes params that invoke has already parsed, so the null check inside only guards the log
     * line.
     */
    private static void uiInvoke(final String call_type, final JSONObject params, final byte[] chunk) {
        Runnable run_on_ui = new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "uiInvoke received, call_type:" + call_type + " params:" + (params != null?params.toString():""));
                switch (call_type) {
                    case "WEBVIEW_OPEN":
                        LanviLorView.open(params, chunk);
                        break;
                    case "WEBVIEW_CLOSE":
                        LanviLorView.close(params, chunk);
                        break;
                    case "WEBVIEW_CALL_JS":
                        LanviLorView.callJS(params);
                        break;
                    case "WEBVIEW_CALLBACK_JS":
                        LanviLorView.callbackJS(params);
                        break;
                    case "TOAST_OPEN":
                        EjoyToast.open(params, chunk);
                        break;
                    case "SYSINFO_OPEN_URL":
                        EjoySysinfo.openUrl(params, chunk);
                        break;
                    case "UNISDK_INIT":
                        // Ignores both arguments; initialisation is started entirely through
                        // FenveVio.
                        unisdkInit(params, chunk);
                        break;
                    case "UNISDK_LOGIN":
                        unisdkLogin(params, chunk);
                        break;
                    case "UNISDK_LOGOUT":
                        unisdkLogout(params, chunk);
                        break;
                    case "UNISDK_PAY":
                        unisdkPay(params, chunk);
                        break;

                    // Fire-and-forget: unisdkCast forwards no callback id, so Lua gets no direct
                    // reply.
                    case "UNISDK_CAST":
                        unisdkCast(params, chunk);
                        break;
                    case "UNISDK_SET_PLAYER_INFO":
                        unisdkSetPlayerInfo(params, chunk);
                        break;
                    case "UNISDK_EXIT":
                        unisdkExit(params, chunk);
                        break;
                    case "REMOVE_LOCAL_NOTIFICATION":
                        // Removal uses the object from getCtx() as its context, the same one that
                        // ADD_LOCAL_NOTIFICATION uses in sync_call.
                        LocalNotificationManager.removeLocalNotification(FenveVio.getInstance().getCtx(), params);
                        break;
                    case "LOCAL_NOTIFICATION_INIT":
                        // Receives no params; it only reports that the Lua side has finished its
                        // notification setup.
                        LocalNotificationManager.onLuaInitFinish();
                        break;
                    case "SHOW_QRCODE":
                        QRCodeUtil.showQRCode(params);
                        break;
                    default:
                        Log.d("fenvevio", "invoke type " + call_type + "not found");
                        break;
                }
            }
        };
        FenveVio.getInstance().getCtx().runOnUiThread(run_on_ui);
    }

    /**
     * Returns whatever FenveVio.pollAction() gives, so if no action is pending the result is
     * whatever that method returns in that case.
     */
    public static FenveVio.LuaCallbackAction tick() {
        // Each tick takes the next pending action from FenveVio.
        return FenveVio.getInstance().pollAction();
    }

    /**
     * Serialises params to a string before queuing, so later changes to the object do not affect
     * what Lua receives.
     */
    public static void onAsyncCallResponse(int cbid, JSONObject params, byte[] chunk) {
        String json = params.toString();
        FenveVio.getInstance().onLuaCallback("ASYNC_CALL", cbid, json, chunk);
    }

    /**
     * Same shape as onAsyncCallResponse, but tagged "WEBVIEW_EVENT", and the id is a webview
     * handle, not a cbid.
     */
    public static void sendWebViewEvent(int handle, JSONObject params, byte[] chunk) {
        String json = params.toString();
        FenveVio.getInstance().onLuaCallback("WEBVIEW_EVENT", handle, json, chunk);
    }

    /**
     * Tagged "GPB_EVENT"; the handle is used as the callback id in the same way.
     */
    public static void sendGooglePlayBillingEvent(int handle, JSONObject params, byte[] chunk) {
        String json = params.toString();
        FenveVio.getInstance().onLuaCallback("GPB_EVENT", handle, json, chunk);
    }

    private static void unisdkInit(JSONObject params, byte[] chunk) {
        FenveVio.getInstance().initUnisdk();
    }

    private static void unisdkLogin(JSONObject params, byte[] chunk) {
        try {
            // "channel" and an object "params" are both required; if either is missing,
            // JSONException is printed and login is never started.
            String channel = params.getString("channel");
            JSONObject channelParams = params.getJSONObject("params");

            FenveVio.getInstance().login(channel, channelParams);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private static void unisdkLogout(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            FenveVio.getInstance().logout(channel);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private static void unisdkPay(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            // The order id is read from the key "orderId" and passed as payid; a missing key stops
            // the payment before FenveVio is called.
            String payid = params.getString("orderId");
            JSONObject channelParams = params.getJSONObject("params");

            FenveVio.getInstance().pay(channel, payid, channelParams);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The version comes from one of three sources, chosen by the "name" field. FENVEVIO returns a
     * fixed string, UNITYSDK reads a static field by reflection, and any other name asks the
     * SDKProxy adapter. When the name is empty, the class or field is missing, access fails, or no
     * adapter is registered, the result is an empty string.
     */
    private static String getSDKVersionName(JSONObject jobj) {
        String sdkName = "";
        if (jobj != null) {
            sdkName = jobj.optString("name");
        }
        String version = "";
        if (!TextUtils.isEmpty(sdkName)) {
            if (SDK_NAME_EJOY_SDK.equals(sdkName)) {//fenvevio
                return "2.0.65.1";
            }else if (SDK_NAME_UNITY_SDK.equals(sdkName)) {
                String path = "com.torbenix.unitysdk.BuildConfig";
                try {
                    Class<?> aClass = Class.forName(path);
                    Field field = aClass.getField("VERSION_NAME");
                    // get(null) works because VERSION_NAME is static. String.valueOf turns a null
                    // field value into the text "null", not an empty string.
                    version = String.valueOf(field.get(null));
                } catch (ClassNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (NoSuchFieldException e) {
                    LogUtil.e(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            } else {
                //三方SDK
                SDKProxyInterface sdkByName = SDKProxy.getInstance().getSDKAdatper(sdkName);
                if (sdkByName != null) {
                    version = sdkByName.getSDKVersionName();
                }
            }
        }
        return version;
    }

    /**
     * Always returns an object, so sync_call never gets null here. For example, SDKs "a" and "b"
     * give {"sdks":["a","b"]} and a null list gives {"sdks":[]}. A missing "ability" key gives {}
     * with no "sdks" key.
     */
    private static JSONObject unisdkAbility(JSONObject params, byte[] chunk) {
        JSONObject result = new JSONObject();

        try {
            String ability = params.getString("ability");
            ArrayList<String> sdkList = SDKProxy.getInstance().getSDKByAbility(ability);
            JSONArray sdkArray = new JSONArray();
            if (sdkList != null) {
                for (String sdk : sdkList) {
                    sdkArray.put(sdk);
                }
            }
            result.put("sdks", sdkArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Removes the routing keys so the SDK receives only its own payload:
     * {"channel":"c","type":"t","x":1} is forwarded as channel c, type t, body {"x":1}. If either
     * key is missing, the call is dropped silently and this cbid is never answered.
     */
    private static void unisdkAsyncCall(int cbid, JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");

            SDKProxy.getInstance().jsonAsyncCall(channel, type, cbid, params.toString(), chunk);
        } catch (JSONException ex) {
        }
    }

    private static JSONObject unisdkSyncCall(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");

            // A null reply yields null; a reply that is not a JSON object throws JSONException,
            // which is swallowed, so null is returned.
            String result = SDKProxy.getInstance().jsonSyncCall(channel, type, params.toString(), chunk);
            if (result != null) {
                return new JSONObject(result);
            }
        } catch (JSONException ex) {
        }

        return null;
    }

    private static void unisdkSetPlayerInfo(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            // Unlike cast and async calls, the keys are not removed; only the nested "params"
            // object is forwarded, together with type.
            JSONObject channelParams = params.getJSONObject("params");
            FenveVio.getInstance().setPlayerInfo(channel, type, channelParams);
        } catch (JSONException ex) {

        }
    }

    private static void unisdkCast(JSONObject params, byte[] chunk) {
        try {
            String channel = params.getString("channel");
            String type = params.getString("type");
            params.remove("channel");
            params.remove("type");

            SDKProxy.getInstance().jsonCast(channel, type, params.toString(), chunk);
        } catch (JSONException ex) {
        }
    }


    private static void unisdkExit(JSONObject params, byte[] chunk) {
        try {
            // A missing "channel" swallows the exception, so exit is never called and nothing is
            // logged.
            String channel = params.getString("channel");
            FenveVio.getInstance().exit(channel);
        } catch (JSONException ex) {

        }
    }

    private static JSONObject toResultJson(Object obj) {
        // JSONObject.put with a null value removes the key, so a null argument gives {}. Catching
        // Exception also covers the JSONException that put throws for a NaN or infinite double.
        JSONObject result = new JSONObject();
        try {
            result.put("value", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
