/*
 * Serves two H5 bridge calls about the logged-in user. getUserInfo reads the stored token and
 * channel id from PersistStore; when a token exists it returns them with the stored role's zone
 * and role fields and the real-name status from FTGameSdk, and without a token it fails with
 * "token is null". agreeUserAgreement stores acceptance in Prefs under a key built from the
 * current account id and logs a stat, but only when the operation is "agree". getUserInfo always
 * replies, while agreeUserAgreement replies only when the params carry a non-empty operation.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.export.FTGameSdk;
import cn.dallevan.export.RealNameInfo;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * h5 客户端交互_获取用户信息
 */
public class H5UserInfoHandler {

    private static final String TAG = "H5GetUserInfo";

    /**
     * 获取用户信息
     */
    public static void getUserInfo(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        JsonResponse jsonResponse = new JsonResponse();
        JSONObject dataObj = new JSONObject();
        // Only JSONException is caught here, which comes from the JSONObject.put calls.
        try {
            String token = PersistStore.getOr("ft_token", null);
            String channelId = PersistStore.getOr("ft_channel_id", null);
            RoleInfo roleInfo;

            if (StringUtil.isEmpty(token)) {
                jsonResponse.setCode(JsonResponse.CODE_FAIL);
                jsonResponse.setMessage("token is null");
            } else {
                dataObj.put("token", token);
                // channelId may be null; org.json drops a key whose value is null, so the response
                // then has no channelId field.
                dataObj.put("channelId", channelId);
                roleInfo = PersistStore.getOr("ft_role_data", null);

                // Role fields are added only when a role has been stored, so zoneId, zoneName,
                // roleId and roleName can be absent from the data.
                if (roleInfo != null) {
                    dataObj.put("zoneId", roleInfo.getZoneId());
                    dataObj.put("zoneName", roleInfo.getZoneName());
                    dataObj.put("roleId", roleInfo.getRoleId());
                    dataObj.put("roleName", roleInfo.getRoleName());
                }
                RealNameInfo realNameInfo = FTGameSdk.getRealNameInfo(webView.getContext());
                // realNameInfo is nested as its own object, and only when FTGameSdk returns one.
                if (realNameInfo != null) {
                    JSONObject realNameInfoObj = new JSONObject();
                    realNameInfoObj.put("realNameStatus", realNameInfo.realNameStatus);
                    realNameInfoObj.put("adultStatus", realNameInfo.adultStatus);
                    realNameInfoObj.put("antiAddictionStatus", realNameInfo.antiAddictionStatus);
                    dataObj.put("realNameInfo", realNameInfoObj);
                }
                jsonResponse.setData(dataObj);
            }
        } catch (JSONException e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(e.getMessage());
        }
        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), bridgeRequest.getCallbackId());
    }

    /**
     * 协议受权
     */
    public static void agreeUserAgreement(WebView webView, ProtocolParser.BridgeRequest bridgeRequest) {
        logDebug("用户协议受权");
        if (bridgeRequest == null || bridgeRequest.getParams() == null) {
            // 没有参数
            return;
        }

        // Any operation other than "agree" still gets a success callback but changes nothing.
        String operation = bridgeRequest.getParams().optString("operation"); // 点击类型
        if (StringUtil.isEmpty(operation)) {
            return;
        }

        JsonResponse jsonResponse = new JsonResponse();

        try {
            if ("agree".equals(operation)) {
                // The key joins "userAgreement_" with the account id read from Prefs.OF_VER; for
                // example, account 1001 gives the key userAgreement_1001.
                Prefs.put("userAgreement_" + Prefs.OF_VER.get("cn.dallevan.pref.account_id", ""), true);
                // 协议认证阅读状态上报
                LogHelper.statSucc(BizStat.USER_AGREEMENT_H5_AGREE);
            }
        } catch (Exception e) {
            jsonResponse.setCode(JsonResponse.CODE_FAIL);
            jsonResponse.setMessage(e.getMessage());
        }

        NativeAppCaller.sendCallback(webView, jsonResponse.toString(), bridgeRequest.getCallbackId());
    }


    private static void logDebug(String msg) {
        LogHelper.d(TAG, msg);
    }
}
