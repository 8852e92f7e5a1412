/*
 * init copies the three request fields from the caller's SDKParams. Gson writes only the @Expose
 * fields, under their @SerializedName keys.
 */
package cn.dallevan.scan.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "account.qrcode.login": the scanned code's uuid, the stored token and the caller's
 * cpInfo.
 */
public class QrcodeLoginParams extends BaseParams {
    @Expose
    @SerializedName("uuid")
    private String uuid;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("cpInfo")
    private String cpInfo;

    @Override
    public void init(SDKParams params) {
        // uuid and token stay null when their key is absent. cpInfo falls back to an empty string.
        uuid = SDKParams.get(params, "uuid", null);
        token = SDKParams.get(params, "token", null);
        cpInfo = SDKParams.get(params, "cpInfo", "");
    }
}
