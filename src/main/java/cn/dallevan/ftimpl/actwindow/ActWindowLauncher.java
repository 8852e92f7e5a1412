/*
 * Shows the activity window from the config ActModel holds; when it holds none, it asks ActModel
 * to check the config and shows the result on the UI thread once that succeeds. show takes the
 * first window, picks the tab whose bizId matches, builds a dialog around an ActWindowView and
 * releases the view when the dialog is dismissed. Only the success callback is overridden, so only
 * a successful check leads to a window.
 */
package cn.dallevan.ftimpl.actwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.actwindow.bean.ActWindow;
import cn.dallevan.ftimpl.actwindow.bean.ActWindowConfig;
import cn.dallevan.ftimpl.actwindow.model.ActModel;
import cn.dallevan.ftimpl.actwindow.protocol.ActWindowConfigResponse;
import cn.dallevan.ftimpl.actwindow.widget.ActWindowView;

/**
 * Opens the activity window over the activity: the first window of the config (asked for first
 * when none is held yet), on the tab of params' "bizId" if it has one.
 */
public class ActWindowLauncher {
    private static final String TAG = "act#ActWindowLauncher";

    public static void open(final Activity activity, SDKParams params) {
        // Defaults to an empty string, so the match loop in show can call equals on it without a
        // null check.
        final String bizId = SDKParams.get(params, "bizId", "");
        ActWindowConfig config = ActModel.getInstance().getActWindowInfo();
        if (config != null) {
            show(activity, config, bizId);
            return;
        }
        ActModel.getInstance().checkConfig(new Task.EmptyCallback<ActWindowConfigResponse>() {
            @Override
            public void onSuccess(ActWindowConfigResponse response) {
                // The config is read again after the check and may still be null; show then logs
                // and returns without a dialog.
                final ActWindowConfig fetched = ActModel.getInstance().getActWindowInfo();
                // The view and dialog work is posted through UIHandler rather than done on
                // whichever thread calls onSuccess.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(activity, fetched, bizId);
                    }
                });
            }
        });
    }

    private static void show(Activity activity, ActWindowConfig config, String bizId) {
        if (config == null || config.actWindows == null || config.actWindows.isEmpty()) {
            LogHelper.w(TAG, "no activity window to open");
            return;
        }
        ActWindow window = config.actWindows.get(0);
        // The loop keeps the last match, not the first: for tab bizIds "a", "b", "a" and bizId
        // "a", index ends at 2; with no match it stays 0, the first tab.
        int index = 0;
        for (int i = 0; i < window.items.size(); i++) {
            if (bizId.equals(window.items.get(i).bizId)) {
                index = i;
            }
        }
        final ActWindowView view = new ActWindowView(activity);
        Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
        dialog.setContentView(view);
        view.bindData(window, index);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Undoes show's steps on dismiss: the view is marked hidden, then released.
                view.setVisibleState(false);
                view.release();
            }
        });
        dialog.show();
        // Marked visible only once the dialog has been shown.
        view.setVisibleState(true);
    }
}
