/*
 * Checks that the privacy dialog blocks SDK init until it is agreed to, and that agreeing is
 * stored so a later start shows no dialog. The tap steps go through AppHost and find buttons by
 * their text.
 */
package com.Selberix.lxqw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbenix.fenvevio.EjoyPreference;
import com.torbenix.unisdk.SDKProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The privacy agreement of the fenvevio meta (enable_permission_agreement) gates SDK init. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    /**
     * Button texts on the privacy dialogs; PrivacyRefusalTest also uses REFUSE.
     */
    static final String REFUSE = "\u62d2\u7edd";
    static final String BACK = "\u8fd4\u56de";

    @Test
    public void agreementComesBeforeSdkInitAndIsAskedOnce() {
        AppHost.start();
        assertNotNull(AppHost.showingDialog());
        assertFalse(SDKProxy.getInstance().isInitCalled());

        // A first refusal does not end the app: REFUSE, then BACK, leads back to a dialog with the
        // agree button.
        assertTrue(AppHost.tap(REFUSE));
        assertTrue(AppHost.tap(BACK));
        assertTrue(AppHost.tap(AppHost.PRIVACY_AGREE));
        assertNull(AppHost.showingDialog());
        assertTrue(SDKProxy.getInstance().isInitCalled());
        // The stored "1" is what lets the second start below skip the dialog.
        assertEquals("1", EjoyPreference.getString("pref_key_fenvevio_agreement_showed"));

        AppHost.start();
        assertNull(AppHost.showingDialog());
    }
}
