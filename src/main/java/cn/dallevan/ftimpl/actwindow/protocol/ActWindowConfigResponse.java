/*
 * Turns a response JSON object into an ActWindowConfig using the shared Gson instance; parseJson
 * reports success whenever Gson yields a non-null object, and getConfig returns that object, or
 * null before parsing.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.actwindow.bean.ActWindowConfig;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class ActWindowConfigResponse extends BaseResponse {
    private ActWindowConfig config;

    @Override
    protected boolean parseJson(JsonObject json) {
        this.config = GsonUtil.gson().fromJson(json, ActWindowConfig.class);
        return null != config;
    }

    public ActWindowConfig getConfig() {
        return config;
    }
}
