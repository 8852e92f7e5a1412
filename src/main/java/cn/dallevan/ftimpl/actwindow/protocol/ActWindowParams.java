/*
 * Request parameters carrying token, server id, role id and activity id. init copies each value
 * from SDKParams under the same key constants that name the JSON fields, so the request keys
 * always match the lookup keys.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

public class ActWindowParams extends BaseParams {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_ACTIVE_ID = "activeId";

    @SerializedName(KEY_TOKEN)
    @Expose
    private String token;
    @SerializedName(KEY_SERVER_ID)
    @Expose
    private String serverId;
    @SerializedName(KEY_ROLE_ID)
    @Expose
    private String roleId;

    @SerializedName(KEY_ACTIVE_ID)
    @Expose
    private int activeId;

    @Override
    public void init(SDKParams sdkParams) {
        this.token = SDKParams.get(sdkParams, KEY_TOKEN, null);
        this.serverId = SDKParams.get(sdkParams, KEY_SERVER_ID, null);
        this.roleId = SDKParams.get(sdkParams, KEY_ROLE_ID, null);
        // A missing activity id falls back to 0, while missing strings stay null.
        this.activeId = SDKParams.get(sdkParams, KEY_ACTIVE_ID, Integer.valueOf(0)).intValue();
    }
}
