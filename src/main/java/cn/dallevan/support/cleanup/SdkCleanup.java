package cn.dallevan.support.cleanup;

import cn.dallevan.stat.aclog.AcLogManager;

/**
 * What a failed init leaves to tidy: the logs gathered so far are written out.
 */
public class SdkCleanup {

    public static void cleanup() {
        AcLogManager.triggerPersistAsync();
    }
}
