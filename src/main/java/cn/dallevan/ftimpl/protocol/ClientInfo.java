package cn.dallevan.ftimpl.protocol;

import java.util.HashMap;
import java.util.Map;

import cn.dallevan.stat.data.StatParams;

/**
 * The "client" block of every request: the device and game fields the stats carry, taken when the
 * request is made.
 */
public class ClientInfo {
    public static Map<String, String> get() {
        Map<String, String> client = new HashMap<String, String>(StatParams.getCommonParams());
        client.putAll(StatParams.getRuntimeParams());
        return client;
    }
}
