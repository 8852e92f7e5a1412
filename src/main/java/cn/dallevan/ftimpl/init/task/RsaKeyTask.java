package cn.dallevan.ftimpl.init.task;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.init.config.LocalConfigTask;
import cn.dallevan.ftimpl.init.security.SecurityKeySaver;

/**
 * Loads the RSA public key the local config ships ("key", "<version>:<base64 key>"); it wraps the
 * first requests' keys until the server hands out a session key.
 */
public class RsaKeyTask extends Task {
    private static final String TAG = "RsaKeyTask";

    public RsaKeyTask(Callback<Boolean> callback) {
        super(callback);
    }

    @Override
    public void run() {
        try {
            JsonObject config = LocalConfigTask.readAsset();
            JsonElement key = config == null ? null : config.get("key");
            new SecurityKeySaver().save(key.getAsString());
            callback.onSuccess(true);
        } catch (Exception e) {
            LogHelper.w(TAG, "local rsa key not loaded: " + e);
            callback.onFailed(false);
        }
    }
}
