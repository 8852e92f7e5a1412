/*
 * Parses the YSDK payment notification reply into a balance and a rate, read from the top-level
 * balance and rate keys of the reply JSON.
 */
package cn.dallevan.ftimpl.pay.notify;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class YsdkNotifyResp extends BaseResponse {
    private YsdkBalance data;

    @Override
    protected boolean parseJson(JsonObject json) {
        // Missing keys leave 0 in the ints; parsing counts as successful only when Gson produced
        // an object.
        data = GsonUtil.gson().fromJson(json, YsdkBalance.class);
        return data != null;
    }

    public YsdkBalance getData() {
        return data;
    }

    public static class YsdkBalance {
        @SerializedName("balance")
        @Expose
        private int balance;
        @SerializedName("rate")
        @Expose
        private int rate;

        public int getBalance() {
            return balance;
        }

        public int getRate() {
            return rate;
        }
    }
}
