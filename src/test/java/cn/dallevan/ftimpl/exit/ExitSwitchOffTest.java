package cn.dallevan.ftimpl.exit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the exit switch the game exits at once (a class of its own: a confirmed exit ends the SDK). */
@RunWith(RobolectricTestRunner.class)
public class ExitSwitchOffTest {

    @Test
    public void exitSwitchOffExitsAtOnce() throws Exception {
        AppHost.startServer();
        AppHost app = AppHost.startInited();
        assertTrue(ExitTest.exitAfter(app, null));
        assertNull(AppHost.showingDialog());
    }
}
