/*
 * Shows a non-cancelable loading dialog over a context and takes it away again. Both steps are
 * posted through UIHandler, so the dialog field is only read and written inside those posted
 * runnables.
 */
package cn.dallevan.ftimpl.init.task;

import android.app.Dialog;
import android.content.Context;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.UIHandler;

/**
 * The loading view over a screen: run() shows it, dismiss() takes it away (both on the main
 * thread).
 */
public class LoadingTask implements Runnable {
    private static final String TAG = "LoadingTask";

    private final Context context;
    /**
     * Null while nothing is shown.
     */
    private Dialog dialog;

    public LoadingTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // A second run() while the dialog is up shows nothing new, so a single dismiss()
                // clears it.
                if (dialog != null) {
                    return;
                }
                try {
                    dialog = new Dialog(context, RHelper.getStyle("fly_sdk_dialog_theme"));
                    dialog.setCancelable(false);
                    dialog.setContentView(RHelper.getLayout("fly_loading_layout"));
                    dialog.show();
                } catch (Exception e) {
                    LogHelper.w(TAG, "loading not shown: " + e.getMessage());
                    // A failed build leaves dialog null, so a later run() tries again and
                    // dismiss() does nothing.
                    dialog = null;
                }
            }
        });
    }

    public void dismiss() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
