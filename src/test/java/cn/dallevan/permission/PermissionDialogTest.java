/*
 * Checks the explanation dialog that appears once the SMS and phone-state request has been refused
 * with never-ask-again. Ticking its checkbox and cancelling finishes the proxy activity and
 * reports a denial. A later request then skips the dialog and goes straight to the system prompt.
 */
package cn.dallevan.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.Selberix.lxqw.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void cancelWithDontShowAgainAnswersDeniedAndLaterRequestsAskTheSystemDirectly() throws Exception {
        AppHost app = AppHost.startAgreed();
        PermissionUtilsTest.Finished callback = new PermissionUtilsTest.Finished();
        // the first run asks the system without the dialog
        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        // Denying with never-ask-again makes the next identical request take the dialog path
        // instead of the system prompt.
        AppHost.answerPermissions(app.startNext(), false, true);
        app.controller.pause().resume();
        // Cleared so that the assertions below only see what the next request reports.
        callback.result = null;

        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        Activity proxy = app.startNext();
        View dialog = AppHost.showingDialog().getWindow().getDecorView();
        dialog.findViewById(PermissionDialogFactory.ID_CHECKBOX).performClick();
        dialog.findViewById(PermissionDialogFactory.ID_CANCEL).performClick();
        assertTrue(proxy.isFinishing());
        assertNull(AppHost.showingDialog());
        // The denial is checked only after the game activity resumes and the queued main-looper
        // work has run.
        app.controller.pause().resume();
        AppHost.idle(0);
        assertFalse(callback.result.getBoolean(Manifest.permission.READ_PHONE_STATE));

        callback.result = null;
        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        // No dialog shows for this request, so the ticked checkbox has taken effect; granting then
        // reports the phone state as allowed.
        AppHost.answerPermissions(app.startNext(), true, false);
        assertNull(AppHost.showingDialog());
        assertTrue(callback.result.getBoolean(Manifest.permission.READ_PHONE_STATE));
    }
}
