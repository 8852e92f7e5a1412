package cn.melbenex.sdk.core.info;

import cn.melbenex.sdk.export.InitParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel and sub-channel the game was installed from, as the game last gave them.
 */
public class ChannelInfo {
    private static String channelId;
    private static String subChannelId;

    public static void update(InitParam param) {
        if (param.channelId != null) channelId = param.channelId;
        if (param.subChannelId != null) subChannelId = param.subChannelId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelId", channelId);
            json.put("subChannelId", subChannelId);
        } catch (JSONException e) {
        }
        return json;
    }
}
