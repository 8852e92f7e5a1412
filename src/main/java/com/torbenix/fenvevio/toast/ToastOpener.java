/*
 * Opens, updates or closes the one tracked in-app toast. A blank message dismisses the shown
 * toast. Otherwise the shown toast is updated in place, or a new one is shown when none is
 * tracked.
 */
package com.torbenix.fenvevio.toast;

import android.app.Activity;
import android.os.Bundle;

import com.torbenix.fenvevio.utils.LogUtil;

public class ToastOpener {
    private static final String TAG = "ToastOpener";

    static public void open(Activity ctx, String message, String optionStr) throws Exception {
        ToastDialogFragment oldToast = ToastDialogFragment.getShowingInstance();
        // Whitespace counts as blank, so "  " closes the toast; a null message throws here.
        if (message.trim().isEmpty()) {
            if (oldToast != null) {
                try {
                    oldToast.dismiss();
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "dismiss failed: " + e.getMessage());
                }
            }
            return;
        }
        if (oldToast != null) {
            // The existing bundle is edited in place because update reads its values back from it.
            Bundle args = oldToast.getArguments();
            args.putString("message", message);
            args.putString("option", optionStr);
            oldToast.update();
        } else {
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("option", optionStr);
            ToastDialogFragment dialog = new ToastDialogFragment();
            dialog.setArguments(args);
            dialog.show(ctx.getFragmentManager(), "Toast DialogFragment");
        }
    }
}
