package cn.dallevan.ftimpl.login.token;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "token.exchange": the token to trade for a new one.
 */
public class TokenExchangeParams extends BaseParams {
    @Expose
    @SerializedName("token")
    private String token;

    @Override
    public void init(SDKParams params) {
        token = SDKParams.get(params, "token", null);
    }
}
