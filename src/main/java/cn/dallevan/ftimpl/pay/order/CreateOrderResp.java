package cn.dallevan.ftimpl.pay.order;

import com.google.gson.JsonElement;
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
        // ex is taken from the raw JSON only (Gson skips it), so it keeps the original object. It
        // is null when the key is absent or its value is not an object.
        if(data != null) {
            JsonElement ex = json.get("ex");
            data.setEx(ex != null && ex.isJsonObject() ? ex.getAsJsonObject() : null);
        }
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
        @Expose(deserialize = false)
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
