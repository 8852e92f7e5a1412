package cn.dallevan.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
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
        final Bundle[] finished = new Bundle[1];
        PermissionResultCallbackBridge callback = new PermissionResultCallbackBridge() {
            @Override
            public void onGranted(String permission) {
            }

            @Override
            public void onDenied(String permission) {
            }

            @Override
            public void finished(Bundle result) {
                finished[0] = result;
            }
        };
        // the first run asks the system without the dialog
        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        AppHost.answerPermissions(app.startNext(), false, true);
        app.controller.pause().resume();
        finished[0] = null;

        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        Activity proxy = app.startNext();
        View dialog = AppHost.showingDialog().getWindow().getDecorView();
        dialog.findViewById(PermissionDialogFactory.ID_CHECKBOX).performClick();
        dialog.findViewById(PermissionDialogFactory.ID_CANCEL).performClick();
        assertTrue(proxy.isFinishing());
        assertNull(AppHost.showingDialog());
        app.controller.pause().resume();
        AppHost.idle(0);
        assertFalse(finished[0].getBoolean(Manifest.permission.READ_PHONE_STATE));

        finished[0] = null;
        PermissionUtils.requestSmsAndPhoneStatePermissions(callback);
        AppHost.answerPermissions(app.startNext(), true, false);
        assertNull(AppHost.showingDialog());
        assertTrue(finished[0].getBoolean(Manifest.permission.READ_PHONE_STATE));
    }
}
