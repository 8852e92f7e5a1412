/*
 * Response type that keeps the whole returned JSON object without parsing it and always reports
 * success.
 */
package cn.dallevan.ftimpl.protocol.dynamic;

import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class DynamicResponse extends BaseResponse {

    private JsonObject json;

    @Override
    protected boolean parseJson(JsonObject json) {
        this.json = json;
        return true;
    }

    public JsonObject getJson() {
        return json;
    }
}
