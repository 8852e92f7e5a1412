/*
 * Robolectric test of start-up. It confirms FenveVioApplication is the running application, that
 * its start-up logs three marker messages from three tags in order, and that the AcLog persist and
 * its database exist. It then confirms that the activity AppHost starts is the one
 * ActivityDetector reports as current.
 */
package cn.dallevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;
import com.torbenix.fenvevio.FenveVioApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.activity.ActivityDetector;
import cn.dallevan.stat.aclog.AcLogManager;

/** The manifest's Application runs its whole chain before MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationChainTest {

    @Test
    public void chainRunsInOrderThenMainActivityStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FenveVioApplication);
        List<String> steps = new ArrayList<>();
        // ShadowLog keeps the log records in the order they were written, so the order of steps is
        // the order the markers were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only the tag of each marker message is kept. Any other log lines, or a marker logged
            // under a different tag, change the expected string.
            if (item.msg.equals("log pipeline started") || item.msg.startsWith("register, deviceId")
                    || item.msg.equals("finishInitProcess!")) {
                steps.add(item.tag);
            }
        }
        // FTSdkApplication (SdkInitializer), then push, then the Xiaomi game center
        assertEquals("[FlySDK(SdkInitializer), CloudPushService, ChannelApplication]", steps.toString());
        assertNotNull(AcLogManager.getPersist());
        // The log database file must already exist on disk under the app's database path once
        // start-up has run.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("dallevan_log.db").exists());

        // This runs after the chain has been checked, so it also shows the activity can start on
        // top of the initialised application.
        AppHost app = AppHost.startAgreed();
        assertSame(app.activity(), ActivityDetector.getInstance().getCurrentActivity());
    }
}
