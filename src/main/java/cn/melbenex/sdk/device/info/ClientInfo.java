package cn.melbenex.sdk.device.info;

import cn.melbenex.sdk.core.SdkComponents;
import cn.melbenex.sdk.utils.GsonProvider;

import com.google.gson.JsonObject;

/**
 * The "client" block of a request: the game, its channel and the device, as events carry them.
 */
public class ClientInfo {

    public static Object collect() {
        SdkComponents components = SdkComponents.getInstance();
        JsonObject client = new JsonObject();
        client.add("gmInfo", GsonProvider.toJsonObject(components.getClientInfo().toJson()));
        client.add("chInfo", GsonProvider.toJsonObject(components.getChannelInfo().toJson()));
        client.add("devInfo", GsonProvider.toJsonObject(components.getDeviceInfo().toDeviceJson()));
        return client;
    }
}
