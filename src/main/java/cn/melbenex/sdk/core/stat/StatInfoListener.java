package cn.melbenex.sdk.core.stat;

/**
 * Takes the SDK's own stats from StatInfoUploader.
 */
public interface StatInfoListener {

    /**
     * @param statInfo a JSON object of string values
     */
    void commitStatInfo(String statInfo);
}
