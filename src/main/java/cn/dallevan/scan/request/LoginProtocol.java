package cn.dallevan.scan.request;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class LoginProtocol extends BaseResponse {

    @Override
    protected boolean parseData(final JsonObject jsonObject) {
        // The login response holds nothing the client reads, so parsing always succeeds.
        return true;
    }
}
