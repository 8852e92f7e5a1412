/*
 * init copies uuid and token from SDKParams into the two exposed fields that Gson writes.
 */
package cn.dallevan.scan.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "pay.qrcode.queryDetail": the scanned code's uuid and the stored token.
 */
public class QrcodePayDetailParams extends BaseParams {
    @Expose
    @SerializedName("uuid")
    private String uuid;

    @Expose
    @SerializedName("token")
    private String token;

    @Override
    public void init(SDKParams params) {
        // Either one stays null when its key is missing from params.
        uuid = SDKParams.get(params, "uuid", null);
        token = SDKParams.get(params, "token", null);
    }
}
