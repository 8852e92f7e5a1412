/*
 * Request parameters for an award call: token, server id, role id, activity id, rule id and award
 * id. init fills each value from SDKParams under the same key constant that serves as its JSON
 * name, so a single constant keeps the lookup and the serialised field in step.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

public class AwardParams extends BaseParams {
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_ACTIVE_ID = "activeId";
    public static final String KEY_ACTIVE_RULE_ID = "activeRuleId";
    public static final String KEY_AWARD_ID = "awardId";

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

    @SerializedName(KEY_ACTIVE_RULE_ID)
    @Expose
    private int activeRuleId;

    @SerializedName(KEY_AWARD_ID)
    @Expose
    private long awardId;

    @Override
    public void init(SDKParams sdkParams) {
        this.token = SDKParams.get(sdkParams, KEY_TOKEN, null);
        this.serverId = SDKParams.get(sdkParams, KEY_SERVER_ID, null);
        this.roleId = SDKParams.get(sdkParams, KEY_ROLE_ID, null);
        // Absent numeric keys default to 0 and absent strings to null; the activity and rule ids
        // are read as Integer and the award id as Long, matching the int and long fields.
        this.activeId = SDKParams.get(sdkParams, KEY_ACTIVE_ID, Integer.valueOf(0)).intValue();

        this.activeRuleId = SDKParams.get(sdkParams, KEY_ACTIVE_RULE_ID, Integer.valueOf(0)).intValue();
        this.awardId = SDKParams.get(sdkParams, KEY_AWARD_ID, Long.valueOf(0L)).longValue();
    }
}
