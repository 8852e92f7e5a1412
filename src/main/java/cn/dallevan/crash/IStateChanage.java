package cn.dallevan.crash;

/**
 * Told when ForegroundMonitor's state changes (STATE_FOREGROUND, STATE_BACKGROUND_PENDING,
 * STATE_BACKGROUND).
 */
public interface IStateChanage {

    void update(int state);
}
