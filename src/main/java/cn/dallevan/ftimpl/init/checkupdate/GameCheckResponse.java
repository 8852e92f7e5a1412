package cn.dallevan.ftimpl.init.checkupdate;

import com.google.gson.JsonObject;

import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply to "res.game.check": whether the game has a newer package, read as UpdateParams (no
 * data means no update).
 */
public class GameCheckResponse extends BaseResponse {
    private UpdateParams params;

    @Override
    protected boolean parseJson(JsonObject json) {
        params = json == null ? new UpdateParams() : GsonUtil.gson().fromJson(json, UpdateParams.class);
        return params != null;
    }

    public UpdateParams getParams() {
        return params;
    }
}
