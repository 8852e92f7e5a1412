/*
 * Fills the payment notification with the token kept in PersistStore under "ft_token" and the
 * caller's cpOrderId.
 */
package cn.dallevan.ftimpl.pay.notify;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * Request for "pay.notify.pay": the order paid, with the stored token.
 */
public class NotifyPayParams extends BaseParams {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("cpOrderId")
    private String cpOrderId;

    @Override
    public void init(SDKParams params) {
        token = PersistStore.getOr("ft_token", null);
        // A missing order id is sent as an empty string, while a missing token stays null.
        cpOrderId = SDKParams.get(params, "cpOrderId", "");
    }
}
