package cn.dallevan.ftimpl.pay.order;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Response to "pay.order.create"; data holds the server order id and the optional ex object.
 */
public class CreateOrderResp extends BaseResponse {
    private OrderData data;

    @Override
    protected boolean parseJson(JsonObject json) {
        data = GsonUtil.gson().fromJson(json, OrderData.class);
        // ex is taken again from the raw JSON so it keeps the original object. It is null when the
        // key is absent.
        if(data != null)
            data.setEx(json.getAsJsonObject("ex"));
        return data != null;
    }

    public OrderData getData() {
        return data;
    }

    public static class OrderData {
        @SerializedName("dsOrderId")
        @Expose
        private String dsOrderId;
        @SerializedName("ex")
        @Expose
        private JsonObject ex;

        public String getDsOrderId() {
            return dsOrderId;
        }

        public JsonObject getEx() {
            return ex;
        }

        public void setEx(JsonObject json) {
            ex = json;
        }
    }
}
