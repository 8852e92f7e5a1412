/*
 * Checks that the SDK commits its own startup and role-online events. Each commit shows up as a
 * FlySDK debug log line from the state machine, so the test polls the captured log for those
 * lines.
 */
package cn.dallevan.xdata;

import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import cn.dallevan.base.log.LogHelper;

/** The platform SDK's own XData events: its startup and role events reach XDataManager's log. */
@RunWith(RobolectricTestRunner.class)
public class XDataEventsTest {

    /**
     * Checks every captured log line under that tag for the substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlySDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startupAndRoleEventsAreCommittedOnceInited() throws Exception {
        // the log lines XDataManager's states write are debug lines
        ReflectionHelpers.setStaticField(LogHelper.class, "debugEnabled", true);
        AppHost.startServer();
        AppHost app = AppHost.startInited();
        assertTrue(AppHost.waitFor(() -> logged("XDataStateMachine >> commitEvent: sdk.startup, ")
                && logged("XDataStateMachine >> commitEvent: sdk.startup.success, ")));

        // Sending enterGame player info over the bridge is expected to produce a role-online
        // commit.
        app.egret().callFromJs("sendToNative", "{\"module\":\"unisdk\",\"cmd\":\"set_player_info\",\"chl\":\"SELBERIX\","
                + "\"type\":\"enterGame\",\"params\":{\"player_id\":\"r1\",\"player_name\":\"Ann\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"level\":\"3\"}}");
        assertTrue(AppHost.waitFor(() -> logged("XDataStateMachine >> commitEvent: sdk.role.online, ")));
    }
}
