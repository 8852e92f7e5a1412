package cn.dallevan.base.core.env;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.utils.persist.PersistKey;
import cn.dallevan.base.utils.persist.PersistStore;

/**
 * Keeps the environment the server's config names ("env") for the init result; none when the
 * config names none.
 */
public class EnvSetup {

    public static void setup() {
        JsonObject config = SystemConfig.getInstance().getPrimaryConfig();
        JsonElement env = config == null ? null : config.get("env");
        PersistStore.put(PersistKey.ENV, env == null || env.isJsonNull() ? null : env.getAsString());
    }
}
