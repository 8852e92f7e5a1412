/*
 * Shows a dialog the player can't cancel and answers through the listener inherited from
 * BizHandler; start only hands over to show. Both buttons dismiss the dialog, put exitStatus into
 * a copy of the params and report onSuccess, so the game tells the two outcomes apart by that
 * value alone. Any exception while building or showing the dialog is logged and answered with
 * onFailed, carrying the copy without exitStatus.
 */
package cn.dallevan.ftimpl.exit;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.BizHandler;

/**
 * The exit dialog: "exit" answers exitStatus 10201, "cancel" 10202; a dialog that cannot be built
 * answers onFailed.
 */
public class ExitTask extends BizHandler {
    private static final String TAG = "ExitTask";

    public ExitTask(IEventPublisher publisher, Listener listener) {
        super(publisher, listener);
    }

    @Override
    protected void start(Activity activity, SDKParams params) {
        show(activity, params);
    }

    public void show(Activity activity, final SDKParams params) {
        // Copied so adding exitStatus leaves the caller's params unchanged; the one copy goes to
        // whichever button is pressed.
        final SDKParams data = new SDKParams(params);
        try {
            final Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            // Back presses and outside taps don't close it, so the dialog only ends through one of
            // the two buttons.
            dialog.setCancelable(false);
            dialog.setContentView(RHelper.getLayout("flysdk_exit"));
            dialog.findViewById(RHelper.getId("flysdk_exit_dialog_exit_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the listener is told, so the answer arrives with the dialog
                    // already closing.
                    dialog.dismiss();
                    data.put("exitStatus", 10201);
                    listener.onSuccess(data);
                }
            });
            dialog.findViewById(RHelper.getId("flysdk_exit_dialog_cancel_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    data.put("exitStatus", 10202);
                    listener.onSuccess(data);
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogHelper.w(TAG, "exit dialog failed: " + e.getMessage());
            listener.onFailed(data);
        }
    }
}
