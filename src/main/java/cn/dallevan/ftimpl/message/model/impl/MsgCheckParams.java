/*
 * Request parameters for the msg.check call. MsgPuller fills an SDKParams map under the KEY_
 * constants, and init copies each value into a field, using null for a missing string and 0 for a
 * missing scene. The same constants also serve as the Gson names of the fields.
 */
package cn.dallevan.ftimpl.message.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

public class MsgCheckParams extends BaseParams {

    public static final String KEY_TOKEN = "token";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_SCENE = "scene";

    public MsgCheckParams() {
    }


    @Expose
    @SerializedName(KEY_TOKEN)
    private String token;

    @Expose
    @SerializedName(KEY_SERVER_ID)
    private String serverId;

    @Expose
    @SerializedName(KEY_ROLE_ID)
    private String roleId;

    /**
     * 场景字段，标识轮询消息的应用场景
     * 拉取消息通过scene区分
     */
    @Expose
    @SerializedName(KEY_SCENE)
    private int scene;

    @Override
    public void init(SDKParams params) {
        this.token = SDKParams.get(params, KEY_TOKEN, null);
        this.serverId = SDKParams.get(params, KEY_SERVER_ID, null);
        this.roleId = SDKParams.get(params, KEY_ROLE_ID, null);
        // MsgPuller sends 0 here for scheduled and immediate pulls and 201 for the first pull
        // after listening starts.
        this.scene = SDKParams.get(params, KEY_SCENE, 0);
    }
}
