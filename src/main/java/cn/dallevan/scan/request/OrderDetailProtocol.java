/*
 * Response type for the pay-order detail query that keeps the whole reply body as one JSON string.
 */
package cn.dallevan.scan.request;

import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class OrderDetailProtocol extends BaseResponse {

    public String rawJson;

    @Override
    protected boolean parseJson(final JsonObject jsonObject) {
        // A null body becomes "{}" so the pay parser still receives valid JSON.
        rawJson = jsonObject != null ? jsonObject.toString() : "{}";
        return true;
    }

}
