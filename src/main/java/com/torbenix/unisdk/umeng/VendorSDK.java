/*
 * Adapts the Umeng share library to the SDKProxyBase vendor interface. vendorInit reads app keys
 * and secrets from string resources into a UmengPlatformConfig and builds the ShareGateway that
 * every later share and support query goes through, so it must run first. Callers reach this
 * vendor through string actions. jsonSyncCall answers platform support queries with a JSON string.
 * jsonAsyncCall starts a share whose outcome comes back later: onAsyncCallback delivers it, under
 * the caller's cbID, to the delegate stored at init.
 */
package com.torbenix.unisdk.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.InitListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxyBase;
import com.torbenix.unisdk.ShareInterface;
import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.torbenix.unisdk.umeng.base.ShareGateway;
import com.torbenix.unisdk.umeng.base.SharePlatform;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorSDK extends SDKProxyBase implements ShareInterface {
    /**
     * Returned by getSDKName, which also labels every async result sent to the delegate.
     */
    private static final String tag = "UMENG";
    private static final String vendor_name = "UMENG";

    private static final String TAG = "umeng#VendorSDK";
    /**
     * JSON key that wraps the support report in jsonSyncCall's reply.
     */
    private static final String LUA_KEY_SUPPORT = "support";
    /**
     * JSON key read from call parameters to select the share platform id.
     */
    private static final String LUA_KEY_PLATFORM = "platform";
    /**
     * Action strings are compared with equals, so callers must match them exactly, including case.
     */
    private static final String SYNC_IS_PLATFORM_SUPPORT = "SYNC_IS_PLATFORM_SUPPORT";
    private static final String CAST_INIT_WITH_CONFIG = "CAST_INIT_WITH_CONFIG";
    private static final String ASYNC_SHARE_TO_PLATFORM = "ASYNC_SHARE_TO_PLATFORM";

    /**
     * Redirect URL handed to the gateway together with the sina app id and secret.
     */
    private static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private SDKDelegate mDelegate;
    /**
     * Created in vendorInit; share and isSupport dereference it, so they need init to have run.
     */
    private ShareGateway mShareGateway;
    /**
     * Kept after init so isSupport can check which keys and secrets were configured.
     */
    private ShareGateway.UmengPlatformConfig config;
    private Bundle mMetaData;

    @Override
    public String getSDKName() {
        return tag;
    }

    @Override
    public String getSDKVersionName() {
        return "6.9.6.9";
    }

    @Override
    protected void vendorInit(Activity activity, JSONObject initConfigs,
                              InitListener initListener, SDKDelegate sdkDelegate) {
        // Stored for onAsyncCallback, which reports every async share result through it.
        mDelegate = sdkDelegate;
        Context context = activity.getApplicationContext();

        // Each value comes from a string resource of this module; an empty resource later makes
        // isSupport report has_share_infos false for that platform family.
        String key = context.getString(R.string.umeng_app_key);
        String wxAppId = context.getString(R.string.umeng_wechat_appid);
        String wxAppSec = context.getString(R.string.umeng_wechat_appsec);
        String qqAppId = context.getString(R.string.umeng_qq_appid);
        String qqAppSec = context.getString(R.string.umeng_qq_appsec);

        String sinaAppId = context.getString(R.string.umeng_sina_appid);
        String sinaAppSec = context.getString(R.string.umeng_sina_appsec);

        config = new ShareGateway.UmengPlatformConfig();
        config.umengAppKey = key;
        config.wechatAppId = wxAppId;
        config.wechatAppSecret = wxAppSec;
        config.qqAppId = qqAppId;
        config.qqAppSecret = qqAppSec;

        config.sinaAppId = sinaAppId;
        config.sinaAppSecret = sinaAppSec;
        config.sinaUrl = SINA_REDIRECT_URL;

        mShareGateway = new ShareGateway(activity, config);

        // Success is signalled within this same call, right after the gateway is constructed.
        onVendorInitSuccess();
    }

    @Override
    public boolean isShareSupport(String s) {
        return false;
    }

    @Override
    public void share(Activity activity, String platform, JSONObject configs,
                      byte[] binaryData, ShareCallback shareCallback) {
        // Parses title, message, url and media entries from configs, slicing image chunks out of
        // binaryData; the gateway is given getActivity() rather than the activity argument.
        RtShareInfo shareInfo = RtShareInfo.fromJSONObject(configs, binaryData);
        mShareGateway.share(getActivity(), shareInfo, new SharePlatform(platform), shareCallback);
    }

    @Override
    public void invite(Activity activity, String platform, JSONObject configs, ShareCallback shareCallback) {

    }

    /**
     * Builds the support report for one platform id. For example, "wechat_share_timeline" with a
     * non-empty app key, wechat id and secret, the app installed and the platform not forbidden
     * gives {"is_support":true,"has_installed":true,"has_share_infos":true}.
     */
    private JSONObject isSupport(String platform) {
        boolean isPlatformSupport = !(mShareGateway).isPlatformForbidden(platform);

        // checkPlatformValid returns a pair whose first value is an Integer; only 0 counts as
        // installed, and any other code gives false.
        boolean hasPlatformInstalled = (Integer) (mShareGateway).checkPlatformValid(platform).first == 0;

        boolean hasShareInfos = false;

        // has_share_infos needs the Umeng app key plus both the id and the secret of the
        // platform's family, matched by prefix; ids starting with none of wechat, qq or sina keep
        // it false.
        boolean hasUmengKey = config != null && !TextUtils.isEmpty(config.umengAppKey);
        if(platform.startsWith("wechat")) {
            hasShareInfos = hasUmengKey && !TextUtils.isEmpty(config.wechatAppId) &&
                    !TextUtils.isEmpty(config.wechatAppSecret);
        }else if(platform.startsWith("qq")) {
            hasShareInfos = hasUmengKey && !TextUtils.isEmpty(config.qqAppId) &&
                    !TextUtils.isEmpty(config.qqAppSecret);
        }else if(platform.startsWith("sina")) {
            hasShareInfos =  hasUmengKey &&
                    !TextUtils.isEmpty(config.sinaAppId) && !TextUtils.isEmpty(config.sinaAppSecret);
        }

        JSONObject ret = new JSONObject();
        try {
            ret.put("is_support", isPlatformSupport);
            ret.put("has_installed", hasPlatformInstalled);
            ret.put("has_share_infos", hasShareInfos);
        }catch (Exception e) {}

        return ret;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Forwards every activity result to the share library so platform flows that return
        // through onActivityResult can deliver their outcome.
        UMShareAPI.get(activity).onActivityResult( requestCode, resultCode, data);
    }

    @Override
    public String jsonSyncCall(String action, String jsonStringParam, byte[] binaryData) {
        // Missing or malformed parameters become an empty object, so platform falls back to the
        // empty string from optString.
        JSONObject jsonObjParam = VendorSDK.toJson(jsonStringParam);
        String platform = jsonObjParam.optString(LUA_KEY_PLATFORM);
        JSONObject jsonObjResult = new JSONObject();

        // Any other action still gets a reply, with an empty object under support: {"support":{}}.
        if (SYNC_IS_PLATFORM_SUPPORT.equals(action)){
            jsonObjResult = isSupport(platform);
        }

        JSONObject ret = new JSONObject();

        try{
            ret.put(LUA_KEY_SUPPORT, jsonObjResult);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return ret.toString();
    }

    @Override
    public void jsonAsyncCall(String action, final int cbID, String jsonStringParam, byte[] binaryData) {
        final JSONObject jsonObjParam = VendorSDK.toJson(jsonStringParam);
        String platform = jsonObjParam.optString(LUA_KEY_PLATFORM);
        LogUtil.i(TAG, "jsonAsyncCall received, platform:" + action);
        // Maps the share outcome to onAsyncCallback: success uses code 0, cancel a fixed code
        // 5000002, and errors pass the gateway's code and message through.
        ShareInterface.ShareCallback callback = new ShareInterface.ShareCallback(){
            @Override
            public void onSuccess(JSONObject data) {
                VendorSDK.this.onAsyncCallback(cbID, true, data, 0,  "分享成功");
            }
            @Override
            public void onCancel() {
                VendorSDK.this.onAsyncCallback(cbID, false, null, 5000002,  "分享取消");
            }
            @Override
            public void onError(int code, String msg) {
                VendorSDK.this.onAsyncCallback(cbID, false, null, code, msg);
            }
        };

        // Only the share action uses the callback; for any other action no result is ever sent for
        // cbID.
        if (ASYNC_SHARE_TO_PLATFORM.equals(action)) {
            share(getActivity(), platform, jsonObjParam, binaryData, callback);
        }
    }

    @Override
    public void jsonCast(String action, String jsonStringParam, byte[] binaryData) {
        if (CAST_INIT_WITH_CONFIG.equals(action)) {
        }
    }

    /**
     * Returns a new empty object for null, empty or unparsable input, logging the parse error
     * instead of throwing.
     */
    private static JSONObject toJson(String argsStr) {
        JSONObject result = new JSONObject();

        if (TextUtils.isEmpty(argsStr)) {
            return result;
        }

        try {
            result = new JSONObject(argsStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends {"code":error_code,"body":...} to the delegate. body is data on success and
     * {"error_code","error_msg"} otherwise; for example, a cancel yields code 5000002 with that
     * error object as body. code carries error_code on success too, where it is 0.
     */
    private void onAsyncCallback(int cbID, boolean result, JSONObject data, int error_code, String error_msg) {
        LogUtil.i(TAG,  "onAsyncCallback, result:" + result + ", data:" + data
                + ", code:" + error_code + ", msg:" + error_msg);

        JSONObject error = new JSONObject();
        try {
            error.put("error_code", error_code);
            error.put("error_msg", error_msg);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        try{
            JSONObject jsonObjResp = new JSONObject();
            jsonObjResp.put("code", error_code);
            jsonObjResp.put("body", result ? data : error);

            LogUtil.i(TAG, "onAsyncCallback, " + jsonObjResp.toString());
            mDelegate.onAsyncCallResult(getSDKName(), cbID, jsonObjResp.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
