package cn.dallevan.ftimpl.login.session;

import cn.dallevan.ftimpl.login.LoginResult;
import cn.dallevan.ftimpl.login.token.TokenRefreshTimer;

/**
 * One logged-in session: keeps its token fresh from start until stop.
 */
public class LoginSession {
    private final TokenRefreshTimer refreshTimer;

    public LoginSession(LoginResult ticket) {
        refreshTimer = new TokenRefreshTimer(ticket);
    }

    public void start() {
        refreshTimer.startTimer();
    }

    public void stop() {
        refreshTimer.stopTimer();
    }

    /**
     * The app came back to the front: the refresh is rescheduled if its schedule is stale.
     */
    public void resume() {
        refreshTimer.onRestart();
    }
}
