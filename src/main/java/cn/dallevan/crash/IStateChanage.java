package cn.dallevan.crash;

/**
 * app前后台状态变化监听
 */
public interface IStateChanage {
    /**
     * @param state ForegroundMonitor.STATE_FOREGROUND、STATE_BACKGROUND_PENDING 或 STATE_BACKGROUND
     */
    void update(int state);
}
