/*
 * Exercises the PermissionUtils request paths under Robolectric. An already granted permission is
 * answered at once. A missing one goes through ProxyActivity to the system prompt. A permanently
 * refused one shows an explanation dialog whose settings button opens the app-details screen. The
 * two listener classes record what each API reports, and AppHost replays the user's answers, so
 * each step's assertions depend on the state the previous step left.
 */
package cn.dallevan.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;

import cn.dallevan.base.activity.proxy.ProxyActivity;
import cn.dallevan.export.PermissionCheckResult;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String SMS = Manifest.permission.SEND_SMS;

    /** What FTGameSdkImpl and GameUpdateUITask hear. */
    private static class Answer implements PermissionCheckResult {
        /**
         * Holds only the last outcome; each callback overwrites it, which lets one instance be
         * reused across several requests.
         */
        String result;

        @Override
        public void onAllPermissionGranted() {
            result = "granted";
        }

        @Override
        public void onPermissionDenied() {
            result = "denied";
        }
    }

    /** What a caller of requestPermissionsWithMode hears last. */
    static class Finished implements PermissionResultCallbackBridge {
        /**
         * Stays null until finished is called, so a test can tell a request that has not answered
         * yet from one that has.
         */
        Bundle result;

        @Override
        public void onGranted(String permission) {
        }

        @Override
        public void onDenied(String permission) {
        }

        @Override
        public void finished(Bundle result) {
            this.result = result;
        }
    }

    @Test
    public void grantedAnswersAtOnceWithoutAScreen() {
        AppHost app = AppHost.startReady();
        ShadowApplication shadowApp = shadowOf(app.activity().getApplication());
        shadowApp.grantPermissions(PHONE);
        Answer answer = new Answer();
        // PHONE is already granted, so the answer arrives synchronously inside this call and no
        // activity is started.
        PermissionUtils.requestPermissionsWithCallback(104, answer, PHONE);
        assertEquals("granted", answer.result);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void proxyAsksGrantDenyThenDialogSendsToSettingsAndRechecksOnReturn() throws Exception {
        AppHost app = AppHost.startAgreed();
        Application application = app.activity().getApplication();
        Answer answer = new Answer();

        // not granted: ProxyActivity shows PermissionActivity, which asks the system
        PermissionUtils.requestPermissionsWithCallback(104, answer, PHONE);
        Activity proxy = app.startNext();
        assertTrue(proxy instanceof ProxyActivity);
        // Denying with never-ask-again makes the listener hear denied, and the proxy finishes.
        AppHost.answerPermissions(proxy, false, true);
        assertEquals("denied", answer.result);
        assertTrue(proxy.isFinishing());
        app.controller.pause().resume(); // back in the game

        // A different permission, this time granted, reuses the same Answer; its field moves from
        // denied to granted.
        PermissionUtils.requestPermissionsWithCallback(102, answer, STORAGE);
        AppHost.answerPermissions(app.startNext(), true, false);
        assertEquals("granted", answer.result);
        app.controller.pause().resume();

        // refused for good: the explanation dialog offers the settings
        Finished finished = new Finished();
        // PHONE was refused for good above, so this combined request opens the explanation dialog
        // instead of the system prompt.
        PermissionUtils.requestSmsAndPhoneStatePermissions(finished);
        proxy = app.startNext();
        Dialog dialog = AppHost.showingDialog();
        Button settings = dialog.findViewById(PermissionDialogFactory.ID_SETTING);
        // Compares the label against the exact escaped string, so any change to that text breaks
        // this assertion.
        assertEquals("\u8bbe\u7f6e", settings.getText().toString());
        settings.performClick();
        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The details screen is opened for this app through a package URI built from its package
        // name.
        assertEquals("package:com.Selberix.lxqw", opened.getDataString());
        assertTrue(proxy.isFinishing());
        // Leaving for settings reports nothing yet; finished is expected only after the user
        // returns.
        assertNull(finished.result);

        // the user allows both there and comes back: the request is checked again
        shadowOf(application).grantPermissions(PHONE, SMS);
        // Resuming the game activity triggers the recheck, and idling runs the posted result.
        app.controller.pause().resume();
        AppHost.idle(0);
        assertTrue(finished.result.getBoolean(PHONE) && finished.result.getBoolean(SMS));
    }
}
