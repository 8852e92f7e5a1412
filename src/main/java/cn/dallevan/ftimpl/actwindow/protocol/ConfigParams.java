/*
 * Request parameters carrying configCheckTime, token, server id and role id. init fills each value
 * from SDKParams under the key constant that also names its JSON field.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

public class ConfigParams extends BaseParams {
    public static final String KEY_CONFIG_CHECK_TIME = "configCheckTime";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";

    @SerializedName(KEY_CONFIG_CHECK_TIME)
    @Expose
    private long configCheckTime;

    @SerializedName(KEY_TOKEN)
    @Expose
    private String token;
    @SerializedName(KEY_SERVER_ID)
    @Expose
    private String serverId;
    @SerializedName(KEY_ROLE_ID)
    @Expose
    private String roleId;

    @Override
    public void init(SDKParams sdkParams) {
        // A missing check time defaults to 0; the JSON name is the same as the configCheckTime
        // field of ActWindowConfig.
        this.configCheckTime = SDKParams.get(sdkParams, KEY_CONFIG_CHECK_TIME, Long.valueOf(0L)).longValue();
        this.token = SDKParams.get(sdkParams, KEY_TOKEN, null);
        this.serverId = SDKParams.get(sdkParams, KEY_SERVER_ID, null);
        this.roleId = SDKParams.get(sdkParams, KEY_ROLE_ID, null);
    }
}
