/*
 * Sends the stored login token and the current zone and role, both read from PersistStore, to H5
 * through NativeAppCaller with the request's callback id. The token is checked first. A missing
 * token gives "token is null" even when role data exists, and role fields are only added when a
 * token is present.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.b.RoleInfo;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.h5.NativeAppCaller;
import cn.dallevan.ftimpl.h5.bridge.JsonResponse;
import cn.dallevan.ftimpl.h5.bridge.ProtocolParser;

import org.json.JSONException;
import org.json.JSONObject;

public class H5RoleDataHandler {

    private static final String LOG_TAG = "H5GetRoleData";

    /**
     * 获取角色信息
     *
     * @param webView requestor
     * @param message callMsg
     */
    public static void getRoleData(WebView webView, ProtocolParser.BridgeRequest message) {
        JsonResponse result = new JsonResponse();
        JSONObject data = new JSONObject();
        try {
            // Both reads default to null when nothing was stored under the key.
            String token = PersistStore.getOr("ft_token", null);

            RoleInfo roleData = PersistStore.getOr("ft_role_data", null);

            if (StringUtil.isEmpty(token)) {
                result.setCode(-1);
                result.setMessage("token is null");
            } else if (roleData != null) {
                data.put("token", token);
                data.put("zoneId", roleData.getZoneId());
                data.put("zoneName", roleData.getZoneName());
                data.put("roleId", roleData.getRoleId());
                data.put("roleName", roleData.getRoleName());

                result.setData(data);
            } else {
                result.setCode(-1);
                result.setMessage("roledata is null");
            }
        } catch (JSONException e) {
            result.setCode(-1);
            result.setMessage(e.getMessage());
        }
        NativeAppCaller.sendCallback(webView, result.toString(), message.getCallbackId());

    }

    /**
     * Tags debug output with this handler's LOG_TAG.
     */
    private static void logDebug(String msg) {
        LogHelper.d(LOG_TAG, msg);
    }
}
