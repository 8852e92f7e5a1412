package cn.dallevan.ftimpl.init.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.init.popupWindow.PopupWindowModel;

/**
 * After the server's config arrived: the init popup is read from it, and the system info id it
 * hands out ("si") is kept.
 */
public class PostConfigTask extends Task {

    public PostConfigTask() {
        super(null);
    }

    @Override
    public void run() {
        JsonObject config = SystemConfig.getInstance().getPrimaryConfig();
        PopupWindowModel.getInstance().loadConfig(config);
        JsonElement si = config == null ? null : config.get("si");
        if (si != null && si.isJsonPrimitive()) {
            Prefs.RESERVERD.put("cn.dallevan.pref.si", si.getAsString());
        }
        callback.onSuccess(null);
    }
}
