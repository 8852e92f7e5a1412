/*
 * Response type for the scan-login call that treats any reply body as success without reading
 * fields.
 */
package cn.dallevan.scan.request;

import com.google.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.BaseResponse;

public class LoginProtocol extends BaseResponse {

    @Override
    protected boolean parseJson(final JsonObject jsonObject) {
        return true;
    }
}
