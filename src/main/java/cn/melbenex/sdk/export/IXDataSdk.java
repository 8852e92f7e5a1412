package cn.melbenex.sdk.export;

import java.util.Map;

/**
 * The XData SDK as its users see it (XDataSdk.getInstance()).
 */
public interface IXDataSdk {

    void onCreate(InitParam initParam, AgaConfig config);

    void startService(AgaConfig config);

    void onUpdate(InitParam initParam) throws XDataException;

    void updateConfig(AgaConfig config);

    void onDestroy();

    void onResume();

    void onPause();

    void setDebugMode(boolean debug);

    boolean isDebugMode();

    String getRunId();

    void sendHeartbeat();

    void commitStatInfo(String statInfo);

    void setReportState(int state);

    /**
     * Queued with the other logs; the events XDataSdkImpl counts as immediate go at once.
     */
    void commitEvent(String event, Map<String, ? extends Object> data) throws XDataException;

    /**
     * Sent at once.
     */
    void commitEventSync(String event, Map<String, ? extends Object> data) throws XDataException;
}
