package cn.dallevan.ftimpl.protocol.dynamic;

import org.json.JSONObject;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.BaseParams;

/**
 * A request for a name no class is registered for (an H5 page's service): the data is the page's
 * JSON ("json") as it is.
 */
public class DynamicRequestParams extends BaseParams {
    private Object json;

    @Override
    public void init(SDKParams params) {
        JSONObject data = SDKParams.get(params, "json", null);
        json = data == null ? null : GsonUtil.toJsonObject(data.toString());
    }

    @Override
    protected Object getData() {
        return json;
    }
}
