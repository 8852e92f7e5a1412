/*
 * Adapts the FTGameSdk vendor library to the SDKProxyBase contract. The base class's vendorInit,
 * vendorLogin, vendorPay, vendorSetPlayerInfo and vendorExit hooks are translated into SDKParams
 * and forwarded to FTGameSdk, and each Activity lifecycle callback is relayed to
 * FTGameSdk.lifeCycle() after the base class handles it. Vendor results come back through the
 * SDKEventReceiver fields, whose @Subscribe methods call the base class's onVendor* notifications.
 * Game-side requests keyed by call-type strings arrive through jsonSyncCall, jsonCast and
 * jsonAsyncCall. Async results are wrapped as {"code","body"} JSON and handed to the static
 * SDKDelegate captured in vendorInit, so vendorInit must run before any async result is delivered.
 */
package com.torbenix.unisdk.selberix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.export.SDKEventReceiver;
import cn.dallevan.gpms.sdk.Client;
import cn.dallevan.gpms.sdk.Result;
import com.torbenix.ut.device.UTDevice;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.fenvevio.utils.AlipayAuthResult;
import com.torbenix.fenvevio.utils.JFUtil;
import com.torbenix.fenvevio.utils.JsonUtil;
import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.fenvevio.utils.SimulatorUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.fenvevio.utils.AlipayAuthTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase {
    /**
     * Channel identifier returned by getSDKName, written into UserInfo.channel on login, and
     * passed to onAsyncCallResult as the source of every async result.
     */
    private static final String vendor_name = "SELBERIX";
    private static final String tag = "SELBERIX";
    private Activity mActivity;
    /**
     * Static, so the delegate from the most recent vendorInit is shared by all instances;
     * onAsyncCallback dereferences it without a null check.
     */
    private static SDKDelegate mSDKDelegate;
    /**
     * Set only after FTGameSdk.login returns without throwing, and cleared by both the login
     * success and login failure receivers.
     */
    private boolean isLogining = false;
    /**
     * Used twice: as the key read from the init config and as the SDKParams key passed to
     * FTGameSdk.init.
     */
    private final static String META_KEY_PRODUCT_CODE = "productCode";//渠道分配的产品序号

    /**
     * Call-type strings matched by the three json* switches: SYNC_ values go to jsonSyncCall,
     * CAST_ values to jsonCast and ASYNC_ values to jsonAsyncCall. Callers must send the string
     * value, which for SYNC_FT_VERSION is "SYNC_GET_FT_VERSION", not the constant's name.
     */
    private static final String SYNC_IS_SUPPORT_ALIPAY_AUTH = "SYNC_IS_SUPPORT_ALIPAY_AUTH";
    private static final String SYNC_UTDID = "SYNC_UTDID";
    private static final String SYNC_IS_EMULATOR = "SYNC_IS_EMULATOR";
    private static final String ASYNC_ALIPAY_AUTH = "ASYNC_ALIPAY_AUTH";
    private static final String ASYNC_ALIPAY_AUTH_V2 = "ASYNC_ALIPAY_AUTH_V2";
    private static final String SYNC_GET_CHANNELID = "SYNC_GET_CHANNELID";
    private static final String SYNC_GET_SUB_CHANNELID = "SYNC_GET_SUB_CHANNELID";
    private static final String SYNC_FT_VERSION = "SYNC_GET_FT_VERSION";
    private static final String CAST_QRCODE_SCAN = "CAST_QRCODE_SCAN";
    private static final String CAST_CUSTOM_SERVICE = "CAST_CUSTOM_SERVICE";
    private static final String CAST_UPDATE_SELBERIX_CLIENT_EXTRA_DATA = "CAST_UPDATE_SELBERIX_CLIENT_EXTRA_DATA";
    private static final String ASYNC_READ_APK_CHANNEL_EXTRA_INFO = "ASYNC_READ_APK_CHANNEL_EXTRA_INFO";

    /**
     * Preference key read by checkLastProductCode; a non-empty value stored under it overrides the
     * product code in the config.
     */
    private static final String SP_EJOY_CUR_PRODUCTCODE = "EJOY_CUR_PRODUCTCODE_SP";

    /**
     * Process-wide cache of the key/value map read from the package file. Null means no completed
     * read yet; an empty map means a read finished but found nothing, so later lookups return null
     * without reading again.
     */
    private static Map<String, String> sCacheApkChannelExtraInfo;

    /**
     * Actions uploaded under JF_EVENT_EJOY_LUA by checkSig, one per outcome: no whitelist
     * configured, signature matched, current signature unavailable, no whitelist entry matched.
     */
    private static final String ACTION_SIG_CHECK_SKIP = "selberix_check_sign_skip";
    private static final String ACTION_SIG_CHECK_SUCC = "selberix_check_sign_succ";
    private static final String ACTION_SIG_CHECK_CUR_EMPTY = "selberix_check_sign_cur_empty";
    private static final String ACTION_SIG_CHECK_FAILED = "selberix_check_sign_failed";
    private static final String JF_EVENT_EJOY_LUA = "sdk.lua.action";

    @Override
    protected void vendorInit(final Activity activity, JSONObject config, InitListener listener, final SDKDelegate delegate) {
        LogUtil.d("SELBERIX", "vendorInit begin");
        mSDKDelegate = delegate;
        mActivity = activity;
        // 检查签名
        checkSig(config);

        String productCodeWrote = META_KEY_PRODUCT_CODE;
        // The null fallback makes productCode null, not "", when the config lacks the key.
        String productCode = config.optString(productCodeWrote, null);
        // 优先取 SP 中上次存的非空的 productCode
        // 如果为空，才取本地 config 中的 productCode

        String curProductCodeForInit = checkLastProductCode(activity, productCode);

        LogUtil.d(tag, "init configed productCode:" + productCode + ", lastProductCode:" + curProductCodeForInit);

        // Exceptions from init are only printed; success is reported solely through
        // initEventReceiver's event 1 handler.
        try {
            SDKParams sdkParams = new SDKParams();
            sdkParams.put(productCodeWrote, curProductCodeForInit);
            FTGameSdk.init(activity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取 SP 中上次存的非空的 productCode，为空时取配置中的 productCode，结果转为小写
     */
    private String checkLastProductCode(Activity activity, String configProductCode) {
        // 检查上次保存的 productCode
        String curProductCodeForInit = null;
        // Empty and null stored values are treated alike by TextUtils.isEmpty and fall through to
        // the config value.
        String lastProductCode = EjoyPreference.getString(SP_EJOY_CUR_PRODUCTCODE, null);
        LogUtil.d(tag, "checkLastProductCode sp productcode:" + lastProductCode + ", configedProductCode:" + configProductCode);
        if (TextUtils.isEmpty(lastProductCode) == false) {
            curProductCodeForInit = lastProductCode;
        } else if(TextUtils.isEmpty(configProductCode) == false){
            curProductCodeForInit = configProductCode;
        }

        // Only a non-empty result is lowered, so a null result passes through unchanged.
        if (!TextUtils.isEmpty(curProductCodeForInit)) {
            // 转化为小写
            curProductCodeForInit = curProductCodeForInit.toLowerCase();
        }
        return curProductCodeForInit;
    }

    @Override
    protected void vendorLogin(Activity activity, JSONObject paramJson) {
        try {
            // Login is started with null params; the outcome arrives later through
            // accountEventReceiver.
            FTGameSdk.login(activity, null);
            isLogining = true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // A thrown exception is only printed, so no onVendorLoginFailure is reported for it
            // and isLogining stays unchanged.
            e.printStackTrace();
        }
    }

    @Override
    protected void vendorLogout(Activity activity, JSONObject paramJson) {
        try {
            // Logout completion is reported through accountEventReceiver's event 5 handler, not
            // here.
            FTGameSdk.logout(activity, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void vendorPay(Activity activity, String extraInfo, JSONObject paramJson) {
        try {
            SDKParams sdkParams = new SDKParams();
            // cpOrderId, amount, payProductID, payProductName and payProductDescribe are required:
            // getString and getInt throw JSONException when one is missing, and the catch below
            // turns that into a payment failure. The opt* fields default to 0 or "".
            sdkParams.put("cpOrderId", paramJson.getString("cpOrderId"));
            sdkParams.put("amount", paramJson.getInt("amount"));
            sdkParams.put("payProductID", paramJson.getString("payProductID"));
            sdkParams.put("payProductName", paramJson.getString("payProductName"));
            sdkParams.put("payProductDescribe", paramJson.getString("payProductDescribe"));
            sdkParams.put("payProductType", paramJson.optInt("payProductType"));
            sdkParams.put("payCallbackURL", paramJson.optString("payCallbackURL"));//可选，服务端回调地址
            sdkParams.put("payCallbackParams", paramJson.optString("payCallbackParams"));//可选，订单备注信息
            FTGameSdk.pay(activity, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            // The order id falls back to extraInfo when paramJson lacks cpOrderId; for example, a
            // request missing cpOrderId fails under the extraInfo string.
            onVendorPayFailure(paramJson.optString("cpOrderId", extraInfo), PayListener.PAY_ERROR.PAY_FAIL, e.getMessage(), null);
        }
    }

    @Override
    protected void vendorSetPlayerInfo(Activity activity, String playerEvent, JSONObject paramJson) {
        Log.i(vendor_name, "Java setPlayerInfo: " + paramJson.toString());
        SDKParams sdkParams = new SDKParams();
        // The four known events map to an opportunityType of the same string; any other value
        // leaves opportunityType unset while role data is still sent. A null playerEvent throws
        // NullPointerException from this switch, outside the try block below.
        switch (playerEvent) {
            case "enterGame":
                sdkParams.put("opportunityType", "enterGame");
                break;
            case "exitGame":
                sdkParams.put("opportunityType", "exitGame");
                break;
            case "createRole":
                sdkParams.put("opportunityType", "createRole");
                break;
            case "updates":
                sdkParams.put("opportunityType", "updates");
                break;
            default:
                break;
        }
        try {
            // player_id, player_name and server_id are required; if one is missing, JSONException
            // skips setRoleData and is only printed. zoneId is always "1" and server_id is sent as
            // zoneName.
            sdkParams.put("roleId", paramJson.getString("player_id"));
            sdkParams.put("roleName", paramJson.getString("player_name"));
            sdkParams.put("roleLevel", paramJson.optString("level", "1"));
            sdkParams.put("zoneId", "1");
            sdkParams.put("zoneName", paramJson.getString("server_id"));
            // The default creation time is epoch seconds as a string; for example, 1700000000123
            // ms becomes "1700000000".
            sdkParams.put("roleCreateTime", paramJson.optString("role_create_time", System.currentTimeMillis() / 1000 + ""));
            sdkParams.put("gameMoney", "" + paramJson.optString("game_money", ""));
            sdkParams.put("unionName", paramJson.optString("union_name", ""));
            sdkParams.put("roleUnionId", paramJson.optString("union_id", "0"));
            sdkParams.put("roleProfessionId", paramJson.optString("profession_id", "0"));
            sdkParams.put("roleProfessionName", paramJson.optString("profession_name", "无"));
            sdkParams.put("roleGender", paramJson.optString("gender", "无"));
            sdkParams.put("rolePowerValue", paramJson.optString("power_value", "0"));
            sdkParams.put("roleVipLevel", paramJson.optString("vip_level", "0"));
            sdkParams.put("roleUnionTitleId", paramJson.optString("union_title_id", "0"));
            sdkParams.put("roleUnionTitleName", paramJson.optString("union_title_name", "无"));
            sdkParams.put("roleFriendList", "无");
            FTGameSdk.setRoleData(activity, sdkParams);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void vendorExit(Activity activity) {
        try {
            FTGameSdk.exit(activity, null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jsonAsyncCall(final String callType, final int cbID, String jsonStr, byte[] extraInfo) {
        final JSONObject jsObj = JsonUtil.toJSONObject(jsonStr);
        LogUtil.d(getSDKName(), "jsonAsyncCall received, cbID:" + cbID + ", callType:" + callType + ", json:" + jsonStr);
        switch (callType) {
            case ASYNC_ALIPAY_AUTH: {
                final String authInfo = jsObj.optString("auth_info");
                // Each ASYNC case runs its blocking work on AsyncTask's shared pool and reports
                // from that worker thread, so onAsyncCallResult is invoked off the main thread.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The raw string returned by AlipayAuthTask.auth becomes the
                                // "result" field of the success envelope.
                                String authResult = AlipayAuthTask.auth(getActivity(), authInfo, true);
                                onAsyncCallbackSuccess(cbID, authResult);
                            }
                        }
                );
                break;
            }
            case ASYNC_ALIPAY_AUTH_V2: {
                final String authInfo2 = jsObj.optString("auth_info");
                LogUtil.d(getSDKName(), "jsonAsyncCall received, ASYNC_ALIPAY_AUTH_V2:" + authInfo2 + ", jsonObj:" + jsObj.toString());
                AsyncTask.THREAD_POOL_EXECUTOR.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> authResult = com.torbenix.fenvevio.utils
                                        .AlipayAuthTask.authV2(getActivity(), authInfo2, true);
                                // The result map from authV2 is wrapped in AlipayAuthResult, and
                                // its toString output is what the caller receives.
                                AlipayAuthResult alipayAuthResult = new AlipayAuthResult(authResult, true);

                                onAsyncCallbackSuccess(cbID, alipayAuthResult.toString());
                            }
                        }
                );
                break;
            }
            case ASYNC_READ_APK_CHANNEL_EXTRA_INFO: {
                final String channel_extra_info_key = jsObj.optString("channel_extra_info_key");
                // An empty or absent key fails at once with error code "-1", without scheduling
                // any work.
                if (TextUtils.isEmpty(channel_extra_info_key)) {
                    onAsyncCallbackFail(cbID, "-1", "key is empty");
                    return;
                }
                AsyncTask.THREAD_POOL_EXECUTOR.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // readApkChannelExtraInfo returns null when the key is not found
                                // or the read fails, and that null is still reported as success.
                                String findValue  = readApkChannelExtraInfo(channel_extra_info_key);
                                onAsyncCallbackSuccess(cbID, findValue);
                            }
                        }
                );
                break;
            }
            default:
                LogUtil.d(getSDKName(), "not implemented callType=" + callType);
                break;
        }
    }

    @Override
    public void jsonCast(String callType, String paramStr, byte[] extraInfo) {
        // A parse failure yields an empty JSONObject, so the vendor receives empty SDKParams
        // rather than null.
        JSONObject sdkParams = toJSONObj(paramStr);
        SDKParams inSdkParams = toSDKParmas(sdkParams);
        switch (callType) {
            case CAST_QRCODE_SCAN:
                try {
                    Activity act = getActivity();
                    // Only the scan call checks for a null Activity; the other two cases pass
                    // getActivity() directly.
                    if (act != null) {
                        FTGameSdk.call("scanBusiness", act, inSdkParams);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case CAST_CUSTOM_SERVICE:
                FTGameSdk.showCustomerService(getActivity(), inSdkParams);
                break;
            case CAST_UPDATE_SELBERIX_CLIENT_EXTRA_DATA: {
                try {
                    // Failures here are logged as a warning and printed; nothing is reported back
                    // to the caller of a cast.
                    FTGameSdk.call("updateDevInfo", getActivity(), inSdkParams);

                } catch (Exception e) {
                    LogUtil.w(tag, "updateSelberixClientExtraData failed:" + e.getMessage());
                    e.printStackTrace();
                }
            }
            break;
            default:
                LogUtil.d(getSDKName(), "not implemented callType=" + callType);
        }
    }

    @Override
    public String jsonSyncCall(String callType, String paramStr, byte[] extraInfo) {

        // Each handled case returns {"value": ...}; for example, SYNC_IS_SUPPORT_ALIPAY_AUTH
        // always yields {"value":true}. If building the JSON throws, the case breaks and falls
        // through to super.jsonSyncCall, as unknown call types do.
        switch (callType) {
            case SYNC_IS_SUPPORT_ALIPAY_AUTH: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", true);
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SYNC_UTDID: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", UTDevice.getUtdid(getAppContext()));
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SYNC_IS_EMULATOR: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", SimulatorUtil.isSimulator());
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SYNC_GET_CHANNELID: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", FTGameSdk.getChannelId(getAppContext()));
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SYNC_GET_SUB_CHANNELID: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", FTGameSdk.getSubChannelId(getAppContext()));
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case SYNC_FT_VERSION: {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("value", FTGameSdk.getVersion());
                    return resultJson.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                LogUtil.d(getSDKName(), "not implemented callType=" + callType);
                break;
        }
        // Reached for unknown call types and for handled cases whose JSON construction failed.
        return super.jsonSyncCall(callType, paramStr, extraInfo);
    }

    public String readApkChannelExtraInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String findValue = null;

        // Once the cache exists, even as an empty map, lookups never reread the package file.
        if (sCacheApkChannelExtraInfo != null) {
            findValue = sCacheApkChannelExtraInfo.get(key);
        } else {
            try {
                // getPackageResourcePath gives the installed package file, which Client.read
                // parses. mActivity is set in vendorInit; if it is still null, the
                // NullPointerException is caught below, null is returned, and the cache stays null
                // so a later call retries.
                Result result = Client.read(mActivity.getPackageResourcePath());
                if (result.isSuccess()) {
                    Map<String, String> map = result.getResult().getVal();
                    LogUtil.d(getSDKName(), "readApkChannelExtraInfo, all=" + map);
                    if (map != null) {
                        sCacheApkChannelExtraInfo = map;
                        findValue = sCacheApkChannelExtraInfo.get(key);
                    }
                } else {
                    LogUtil.d(getSDKName(), "readApkChannelExtraInfo, result fail");
                }
                // A failed read or a null map leaves an empty map cached, so later calls return
                // null without reading again.
                if (sCacheApkChannelExtraInfo == null) {
                    sCacheApkChannelExtraInfo = new HashMap<>();
                }
            } catch (Throwable throwable) {
                LogUtil.w(getSDKName(), "readApkChannelExtraInfo, throwable=" + throwable.getMessage());
            }
        }

        LogUtil.d(getSDKName(), "readApkChannelExtraInfo, findValue=" + findValue);
        return findValue;
    }

    /**
     * Example: cbID 7 with result "abc" sends {"code":0,"body":{"result":"abc"}} to the delegate.
     */
    private void onAsyncCallbackSuccess(int cbID, String result) {
        JSONObject jso = new JSONObject();
        JsonUtil.putString(jso, "result", result);
        LogUtil.d(getSDKName(), "onAsyncCallbackSuccess, cbId:" + cbID + ", result:" + result);
        onAsyncCallback(cbID, 0, jso);
    }

    /**
     * Example: the empty-key case sends {"code":-1,"body":{"error_code":"-1","error_msg":"key is
     * empty"}}.
     */
    private void onAsyncCallbackFail(int cbID, String error_code, String error_msg) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("error_code", error_code);
            jo.put("error_msg", error_msg);
            this.onAsyncCallback(cbID, -1, jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAsyncCallback(int cbid, int retCode, JSONObject retObj) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("code", retCode);
            jo.put("body", retObj);
            // Every async result, success or failure, funnels through this single call, tagged
            // with vendor_name and the caller's cbid.
            mSDKDelegate.onAsyncCallResult(vendor_name, cbid, jo.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject toJSONObj(String json) {
        JSONObject o = null;
        try {
            o = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (o == null) {
            o = new JSONObject();
        }
        return o;
    }

    /**
     * Copies every top-level key with its raw value; nested objects and arrays stay as JSONObject
     * or JSONArray values.
     */
    private SDKParams toSDKParmas(JSONObject json) {
        SDKParams sdkParams = new SDKParams();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sdkParams.put(key, json.opt(key));
        }
        return sdkParams;
    }

    @Override
    public String getSDKVersionName() {
        return "4.0.3";
    }

    @Override
    public String getSDKName() {
        return vendor_name;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every lifecycle override below follows the same order: the base class handles the event
        // first, then FTGameSdk.lifeCycle() receives it.
        super.onActivityResult(activity, requestCode, resultCode, data);
        FTGameSdk.lifeCycle().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        FTGameSdk.lifeCycle().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        FTGameSdk.lifeCycle().onCreate(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        FTGameSdk.lifeCycle().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        FTGameSdk.lifeCycle().onPause(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        FTGameSdk.lifeCycle().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        FTGameSdk.lifeCycle().onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);
        FTGameSdk.lifeCycle().onSaveInstanceState(activity,outState);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        FTGameSdk.lifeCycle().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        FTGameSdk.lifeCycle().onStop(activity);
    }

    private boolean checkSig(JSONObject globalConfig) {
        // whsign is a comma-separated list of signature prefixes; an empty or absent list skips
        // the check and counts as passed.
        String whsign = globalConfig.optString("whsign");
        if (TextUtils.isEmpty(whsign)) {
            jfUploadEvent(JF_EVENT_EJOY_LUA, ACTION_SIG_CHECK_SKIP, null);
            LogUtil.d(tag, "check sig skip");
            return true;
        }
        boolean pass = false;
        // The comparison below is a case-sensitive prefix match against this string.
        String currentSign = ApkSigInfo.getCurSigInfo(getAppContext(), "SHA256");
        if (TextUtils.isEmpty(currentSign)) {
            jfUploadEvent(JF_EVENT_EJOY_LUA, ACTION_SIG_CHECK_CUR_EMPTY, null);
            return false;
        }

        // 当前签名以白名单中任一项开头即视为通过
        String[] whiteList = whsign.split(",");
        final int len = whiteList == null ? 0 : whiteList.length;
        for (int i = 0; i < len; i++) {
            String white = whiteList[i];
            if (TextUtils.isEmpty(white)) {
                continue;
            }
            if (currentSign.startsWith(white)) {
                pass = true;
                break;
            }
        }

        // A Base64-decoded label is prefixed to the success and failure log messages below.
        String TAG = new String(Base64.decode("5qOA5p+l562+5ZCN", Base64.DEFAULT));
        if (pass) {
            jfUploadEvent(JF_EVENT_EJOY_LUA, ACTION_SIG_CHECK_SUCC, null);
            Log.d(tag, TAG + "成功");
        } else {
            Map<String, String> errorInfo = new HashMap<>();
            // On failure the full current signature is uploaded under "msg", so the rejected value
            // can be added to the whitelist.
            errorInfo.put("msg", currentSign);
            jfUploadEvent(JF_EVENT_EJOY_LUA, ACTION_SIG_CHECK_FAILED, errorInfo);
            Log.e(tag, TAG + "失败");
        }

        return pass;
    }

    /**
     * Catches Throwable, so a reporting failure never interrupts checkSig or init.
     */
    private void jfUploadEvent(String event, String action, Map<String, String> content) {
        LogUtil.d(tag, "jfUploadEvent begin e=" + event);
        try {
            JFUtil.uploadEvent(event, action, content);
        } catch (Throwable e) {
            LogUtil.d(tag, "jfUploadEvent e=" + e.getMessage());
        }
    }

    /*SDK初始化回调*/
    private SDKEventReceiver initEventReceiver = new SDKEventReceiver() {
        private int initTimes = 0;

        // The @Subscribe event numbers 1 to 9 select which receiver method handles each vendor
        // event; each method forwards to the matching base-class notification.
        @Subscribe(event = 1)
        private void onInitSucc() {
            LogUtil.i(vendor_name, "初始化成功");
            onVendorInitSuccess();
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            LogUtil.i(vendor_name, "初始化失败:" + msg + " ,2s 后再次初始化");
            // Retries init 2000 ms later on the main looper with null params, so no product code
            // is passed, and only when an Activity is available; each further failure event
            // schedules another attempt.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        Activity activity = getActivity();
                        if (activity != null) {
                            FTGameSdk.init(activity, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
    };

    /*SDK登录，注销回调*/
    private SDKEventReceiver accountEventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 3)
        private void onLoginSucc(SDKParams sdkParams) {
            LogUtil.i(vendor_name, "sdk登录成功,token:" + sdkParams.get("token", ""));
            UserInfo userInfo = new UserInfo();
            userInfo.channel = vendor_name;
            // Missing token or userId values become "" rather than null.
            userInfo.token = sdkParams.get("token", "");
            userInfo.userId = sdkParams.get("userId", "");
            userInfo.channelProductCode = "";

            // "ex" is expected to hold JSON; an empty or unparsable value leaves extInfo null, and
            // login is still reported as successful.
            String ext = sdkParams.get("ex", "");
            JSONObject extInfo = null;
            try {
                LogUtil.d(vendor_name, "parse channel login ext info >> " + extInfo);
                extInfo = new JSONObject(ext);
            } catch (JSONException e) {
                LogUtil.e(vendor_name, "parse channel login ext info error");
            }

            onVendorLoginSuccess(userInfo, extInfo);
            // Cleared after the base class has been notified, matching the failure path below.
            isLogining = false;
        }

        @Subscribe(event = 4)
        private void onLoginFailed(String msg) {
            LogUtil.i(vendor_name, "sdk登录失败:" + msg);
            onVendorLoginFailure(AuthListener.AUTH_ERROR.AUTH_FAIL, msg, null);
            isLogining = false;
        }

        @Subscribe(event = 5)
        private void onLogout() {
            LogUtil.i(vendor_name, "sdk注销账号成功");
            onVendorLogoutSuccess(null);
        }
    };

    /*支付回调*/
    private SDKEventReceiver payEventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 6)
        private void onPaySucc(SDKParams sdkParams) {
            // The order id comes from the event, or "" if absent, so the game matches the result
            // to its own cpOrderId.
            onVendorPaySuccess(sdkParams.get("cpOrderId", ""), null);
        }

        @Subscribe(event = 7)
        private void onPayFailed(SDKParams sdkParams) {
            // The vendor's payFailedMsg becomes the failure message, defaulting to "".
            onVendorPayFailure(sdkParams.get("cpOrderId", ""),
                    PayListener.PAY_ERROR.PAY_FAIL, sdkParams.get("payFailedMsg", ""), null);
        }
    };

    /*退出确认、取消回调*/
    private SDKEventReceiver exitEventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 8)
        private void onExitConfirmed() {
            // Event 8 means the player confirmed exit and event 9 means they cancelled; each maps
            // to its own base notification.
            onVendorExit();
        }

        @Subscribe(event = 9)
        private void onExitCanceled() {
            onVendorExitCancelled();
        }
    };

    /**
     * These values equal the string literals switched on in vendorSetPlayerInfo, so playerEvent
     * must be one of them to set opportunityType.
     */
    private static class PlayInfoType {
        // 玩家在游戏中的行为标签
        public static final String CREATEROLE = "createRole"; // 创建角色
        public static final String ENTERGAME = "enterGame"; // 进入游戏
        public static final String EXITGAME = "exitGame"; // 退出游戏
        public static final String UPDATES = "updates"; // 更新信息
    }
}
