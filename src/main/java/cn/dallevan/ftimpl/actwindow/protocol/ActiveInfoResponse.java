/*
 * Turns a response JSON object into an ActiveInfo using the shared Gson instance; parseJson
 * reports success whenever Gson yields a non-null object, even one whose isEmpty is true, and
 * getActiveInfo returns that object.
 */
package cn.dallevan.ftimpl.actwindow.protocol;

import com.google.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.actwindow.bean.ActiveInfo;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class ActiveInfoResponse extends BaseResponse {
    private ActiveInfo activeInfo;

    @Override
    protected boolean parseJson(JsonObject json) {
        activeInfo = GsonUtil.gson().fromJson(json, ActiveInfo.class);
        return null != activeInfo;
    }

    public ActiveInfo getActiveInfo() {
        return activeInfo;
    }
}
