package cn.dallevan.ut.device;

/**
 * aid回调的接口
 */
@Deprecated
public interface AidCallback {

    /**
     * 事件回调
     *
     * @param eventType 事件类型
     * @param aid       回调的id
     */
    void onAidEventChanged(int eventType, String aid);

}
