/*
 * Walks the two permission-check calls through Robolectric. CHECK_PERMISSION shows an explain
 * dialog before the system request and, when the request is refused for good, a second dialog that
 * leads to the app's settings page. Its answer "1" or "0" arrives only when that whole flow ends.
 * CHECK_PERMISSION_V2 asks directly and answers with succ. The system request is played by
 * answering the next started activity.
 */
package com.torbenix.fenvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaPermissionTest {
    /**
     * Labels for both dialog stages; the tests find buttons by these strings, so changing one
     * breaks the taps below.
     */
    private static final String ASK = "{\"permissions\":[\"" + Manifest.permission.CAMERA + "\"],"
            + "\"title\":\"Camera\",\"msg\":\"To scan\",\"okBtn\":\"Allow\",\"cancelBtn\":\"No\","
            + "\"titleGoSet\":\"Camera off\",\"msgGoSet\":\"Turn it on\",\"okBtnGoSet\":\"Settings\",\"cancelBtnGoSet\":\"Later\"}";

    @Test
    public void checkPermissionExplainsRequestsAndSendsToSettings() throws Exception {
        AppHost app = AppHost.startAgreed();
        Activity main = app.activity();
        // denied, then cancelled on the explain dialog
        LuaVm.async("CHECK_PERMISSION", 71, ASK);
        assertTrue(AppHost.tap("Allow"));
        AppHost.answerPermissions(app.startNext(), false, false);
        // After the refusal no answer exists yet, because the explain dialog comes back; only its
        // "No" button ends the call with ret "0".
        assertNull(LuaVm.last("ASYNC_CALL", 71));
        assertTrue(AppHost.tap("No"));
        assertEquals("0", LuaVm.answer(71).getString("ret"));

        // denied for good: the settings dialog; the user turns it on there and comes back
        LuaVm.async("CHECK_PERMISSION", 72, ASK);
        assertTrue(AppHost.tap("Allow"));
        AppHost.answerPermissions(app.startNext(), false, true);
        // "Settings" opens the app-details settings screen; the answer waits for the activity to
        // resume, and by then the permission has been granted, so ret is "1".
        assertTrue(AppHost.tap("Settings"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(main.getApplication()).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.controller.pause().resume();
        AppHost.idle(0);
        assertEquals("1", LuaVm.answer(72).getString("ret"));

        // granted already
        LuaVm.async("CHECK_PERMISSION", 73, ASK);
        // When the permission is already held, the call answers "1" with no dialog to tap.
        assertEquals("1", LuaVm.answer(73).getString("ret"));
    }

    @Test
    public void checkPermissionV2RequestsDeclaredPermissionsOnly() throws Exception {
        AppHost app = AppHost.startReady();
        Activity main = app.activity();
        // A refused request gives succ false and a granted one true; once granted, a third call is
        // answered true without any request activity.
        LuaVm.async("CHECK_PERMISSION_V2", 74, "{\"permission\":\"" + Manifest.permission.RECORD_AUDIO + "\"}");
        AppHost.answerPermissions(app.startNext(), false, false);
        assertFalse(LuaVm.answer(74).getBoolean("succ"));
        LuaVm.async("CHECK_PERMISSION_V2", 75, "{\"permission\":\"" + Manifest.permission.RECORD_AUDIO + "\"}");
        AppHost.answerPermissions(app.startNext(), true, false);
        assertTrue(LuaVm.answer(75).getBoolean("succ"));
        LuaVm.async("CHECK_PERMISSION_V2", 76, "{\"permission\":\"" + Manifest.permission.RECORD_AUDIO + "\"}");
        assertTrue(LuaVm.answer(76).getBoolean("succ"));

        // not in the manifest: answered without asking
        LuaVm.async("CHECK_PERMISSION_V2", 77, "{\"permission\":\"" + Manifest.permission.READ_CONTACTS + "\"}");
        assertFalse(LuaVm.answer(77).getBoolean("succ"));
        // No activity was started, so the system request never appeared for the undeclared
        // permission.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
