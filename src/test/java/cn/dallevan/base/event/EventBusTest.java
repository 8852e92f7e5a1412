/*
 * Makes a BaseReceiver subclass and an anonymous SDKEventReceiver, neither registered explicitly,
 * publishes events through EventPublisher, and reads which @Subscribe methods ran from the shared
 * got list. Private and static handlers are both reached, a handler with an extra parameter
 * receives the trailing publish argument, and detach removes only the receiver it is called on.
 */
package cn.dallevan.base.event;

import static org.junit.Assert.assertEquals;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.SDKEventReceiver;

/** Receivers register themselves when made; EventPublisher reaches their @Subscribe methods. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /**
     * Shared by every handler; cleared before each phase so each assertion sees only that phase's
     * calls.
     */
    static final List<String> got = new ArrayList<>();

    static class LoginReceiver extends BaseReceiver {
        /**
         * One method serves two event ids, so both publish(3, ...) and publish(4, ...) reach it.
         */
        @Subscribe(event = {3, 4})
        private void onLogin(SDKParams params) {
            got.add("login " + params.get("token", ""));
        }

        @Subscribe(event = 5)
        private static void onLogout() {
            got.add("logout");
        }
    }

    @Test
    public void subscribersGetWhatIsPublished() {
        AppHost.startAgreed();
        LoginReceiver named = new LoginReceiver();
        SDKEventReceiver anonymous = new SDKEventReceiver() {
            @Subscribe(event = 3)
            private void onLoginSucc(SDKParams params, String extra) {
                got.add("anonymous " + extra);
            }
        };
        EventPublisher publisher = EventPublisher.instance();
        publisher.publish(3, new SDKParams().put("token", "t1"), "x");
        publisher.publish(4, new SDKParams().put("token", "t2"));
        publisher.publish(5);
        // For event 3 the named receiver's handler ran before the anonymous one; event 4 reaches
        // only onLogin.
        assertEquals("[login t1, anonymous x, login t2, logout]", got.toString());

        // a payload of the wrong type or too short reaches no handler; the others still run
        got.clear();
        // A String where SDKParams is expected matches neither handler for event 3.
        publisher.publish(3, "not params");
        // No trailing String here, so the anonymous handler is skipped and only onLogin runs.
        publisher.publish(3, new SDKParams().put("token", "t3"));
        assertEquals("[login t3]", got.toString());

        got.clear();
        // After detach, event 3 reaches only the anonymous receiver and event 5 reaches nothing.
        named.detach();
        publisher.publish(3, new SDKParams().put("token", "t4"), "y");
        publisher.publish(5);
        assertEquals("[anonymous y]", got.toString());
    }
}
