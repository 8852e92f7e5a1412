/*
 * Response of msg.check: parseJson maps the whole JSON object onto MsgCheckData. MsgPuller passes
 * its serverTime to the facade's time sync and forwards its msgs list to the receive listener.
 */
package cn.dallevan.ftimpl.message.model.impl;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.message.model.MsgData;
import cn.dallevan.ftimpl.protocol.BaseResponse;

import java.util.List;

/**
 * msg.check 请求的响应，包含服务端时间和新消息列表
 */
public class MsgCheckResponse extends BaseResponse {

    public MsgCheckData data;

    @Override
    protected boolean parseJson(JsonObject object) {
        data = GsonUtil.gson().fromJson(object, MsgCheckData.class);
        // Reports failure when Gson yields null, such as when the object passed in is null.
        return data != null;
    }

    public static class MsgCheckData {

        @Expose
        @SerializedName("serverTime")
        public long serverTime;

        @Expose
        @SerializedName("msgs")
        public List<MsgData> msgs;
    }
}
