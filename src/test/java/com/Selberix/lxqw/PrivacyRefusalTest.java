/*
 * Checks that refusing the privacy agreement twice finishes the activity and exits the process,
 * and that SDK init never runs. The exit is caught by a temporary SecurityManager, so the test run
 * survives it.
 */
package com.Selberix.lxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torbenix.unisdk.SDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class PrivacyRefusalTest {

    @Test
    public void refusingTwiceEndsTheApp() {
        AppHost app = AppHost.start();
        assertTrue(AppHost.tap(PrivacyGateTest.REFUSE));
        // Turns System.exit into a SecurityException carrying the status. The empty
        // checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            AppHost.tap("\u62d2\u7edd\u5e76\u9000\u51fa\u6e38\u620f");
            fail("the app did not exit");
        } catch (SecurityException e) {
            // The app must exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later code in the same JVM is not blocked by it.
            System.setSecurityManager(null);
        }
        assertTrue(app.activity().isFinishing());
        assertFalse(SDKProxy.getInstance().isInitCalled());
    }
}
