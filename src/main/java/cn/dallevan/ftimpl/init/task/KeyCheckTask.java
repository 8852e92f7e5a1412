package cn.dallevan.ftimpl.init.task;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.security.KeyManager;
import cn.dallevan.base.task.Task;

/**
 * Checks that the key loaded can wrap a request's keys before the first request goes out.
 */
public class KeyCheckTask extends Task {
    private static final String TAG = "KeyCheckTask";

    public KeyCheckTask() {
        super(null);
    }

    @Override
    public void run() {
        try {
            KeyManager.getInstance().encrypt(new byte[16]);
            callback.onSuccess(null);
        } catch (Exception e) {
            LogHelper.w(TAG, "key version " + KeyManager.getInstance().getKeyVersion() + " unusable: " + e);
            callback.onFailed(null);
        }
    }
}
