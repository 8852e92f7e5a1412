package cn.dallevan.ftimpl.init.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.config.FtUrlConfig;

import java.io.InputStream;

/**
 * Makes the local config asset the system config until the server's arrives. The platform server's
 * address is a setting: when "ft_server_url" is set (Prefs), every route goes there instead of the
 * address the asset ships.
 */
public class LocalConfigTask extends Task {
    private static final String TAG = "LocalConfigTask";
    public static final String SERVER_URL_KEY = "ft_server_url";

    public LocalConfigTask() {
        super(null);
    }

    /**
     * @return the local config asset (FtUrlConfig.CONFIG_FILE, JSON); null when missing or not JSON
     */
    public static JsonObject readAsset() {
        InputStream in = new AssetFile(AppContextHelper.appContext(), FtUrlConfig.CONFIG_FILE).toInputStream();
        return in == null ? null : GsonUtil.toJsonObject(StreamUtil.readAndClose(in));
    }

    @Override
    public void run() {
        JsonObject config = readAsset();
        if (config == null) {
            LogHelper.w(TAG, "no local config");
            callback.onFailed(null);
            return;
        }
        config.remove("key");
        String server = Prefs.get(SERVER_URL_KEY, "");
        JsonArray routes = config.getAsJsonArray("route");
        if (!StringUtil.isEmpty(server) && routes != null) {
            for (JsonElement route : routes) {
                route.getAsJsonObject().addProperty("url", server);
            }
        }
        SystemConfig.getInstance().setPrimaryConfig(config);
        callback.onSuccess(null);
    }
}
