/*
 * Builds the cancel-update dialog from resource names. The setters only store names and listeners,
 * and build() looks each one up through RHelper, so they must all be set before build(). Each
 * button dismisses the dialog first and then calls its listener, if one was given.
 */
package cn.dallevan.ftimpl.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.RHelper;

/**
 * The "leave the update?" dialog the back key brings up: its message and two buttons, back (to
 * the update) and exit, each given as a string resource name.
 */
public class DialogBuilder {
    private static final String TAG = "DialogBuilder";

    private final Activity activity;
    /**
     * Either listener may stay null; its button then only closes the dialog.
     */
    private View.OnClickListener backListener;
    private View.OnClickListener exitListener;
    /**
     * String resource names, not display text; build() resolves them with RHelper.getString.
     */
    private String message;
    private String backText;
    private String exitText;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public DialogBuilder setBackListener(View.OnClickListener listener) {
        backListener = listener;
        return this;
    }

    public DialogBuilder setExitListener(View.OnClickListener listener) {
        exitListener = listener;
        return this;
    }

    public DialogBuilder setMessage(String stringName) {
        message = stringName;
        return this;
    }

    public DialogBuilder setBackText(String stringName) {
        backText = stringName;
        return this;
    }

    public DialogBuilder setExitText(String stringName) {
        exitText = stringName;
        return this;
    }

    /**
     * @return null when the dialog cannot be built
     */
    public Dialog build() {
        try {
            final Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            // Neither back nor a touch outside closes the dialog, so the player leaves it only
            // through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(RHelper.getLayout("flysdk_update_download_cancel"));
            ((TextView) dialog.findViewById(RHelper.getId("flysdk_download_cancel_msg"))).setText(RHelper.getString(message));
            bind(dialog, "flysdk_download_cancel_dialog_continue", backText, backListener);
            bind(dialog, "flysdk_download_cancel_dialog_cancel", exitText, exitListener);
            return dialog;
        } catch (Exception e) {
            LogHelper.w(TAG, "dialog not built: " + e.getMessage());
            return null;
        }
    }

    private static void bind(final Dialog dialog, String id, String text, final View.OnClickListener listener) {
        Button button = (Button) dialog.findViewById(RHelper.getId(id));
        button.setText(RHelper.getString(text));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
