package cn.melbenex.sdk.device.info;

/**
 * What SdkRegistry calls back on the SDK it registered.
 */
public interface ServiceCallback {

    /**
     * Called every heartTime (AgaConfig) milliseconds.
     */
    void sendHeartbeat();
}
