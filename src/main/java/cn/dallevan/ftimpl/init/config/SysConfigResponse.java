package cn.dallevan.ftimpl.init.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.ftimpl.protocol.BaseResponse;

/**
 * Reply to "system.config.check": its data is the server's config, laid over the system config
 * member by member (a member it sends, e.g. "route", replaces the local one).
 */
public class SysConfigResponse extends BaseResponse {

    @Override
    protected boolean parseJson(JsonObject json) {
        if (json == null || !success()) {
            return false;
        }
        JsonObject primary = SystemConfig.getInstance().getPrimaryConfig();
        JsonObject merged = primary == null ? new JsonObject() : primary.deepCopy();
        for (Map.Entry<String, JsonElement> member : json.entrySet()) {
            merged.add(member.getKey(), member.getValue());
        }
        SystemConfig.getInstance().setPrimaryConfig(merged);
        return true;
    }
}
