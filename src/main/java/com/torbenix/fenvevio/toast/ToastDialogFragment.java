/*
 * Shows a message as a centred dialog with white text on a translucent black background, used as
 * an in-app toast. Its content comes from the fragment arguments: a message string and a JSON
 * option string. initArguments reads them in onCreate and again in update, so a caller changes a
 * shown toast by editing its argument bundle and then calling update. A static field holds the
 * instance being shown; show sets it and onDismiss clears it. The modal option decides whether the
 * user can cancel the dialog.
 */
package com.torbenix.fenvevio.toast;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ToastDialogFragment extends DialogFragment {
    private String message = "";
    private ToastOption option = null;

    private TextView textView = null;

    /**
     * Holds the last instance passed to show, until that instance is dismissed.
     */
    static private ToastDialogFragment showingInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Panel);
    }

    private void initArguments() {
        Bundle args = getArguments();
        // Arguments must be set before onCreate; without a bundle this line throws.
        message = args.getString("message");
        option = new ToastOption(args.getString("option"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.CENTER;

        // A modal toast cannot be cancelled by the user.
        setCancelable(!option.modal);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Activity ctx = getActivity();
        textView = new TextView(ctx);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundColor(0xCC000000);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // getTextSize returns pixels, so the padding scales with density: 16sp at a scale of 2.0
        // is 32px, and the int cast turns 10.67 into a padding of 10.
        int padding = (int) (textView.getTextSize() / 3);
        textView.setPadding(padding, padding, padding, padding);
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.addView(textView);
        return rootView;
    }

    public static ToastDialogFragment getShowingInstance() {
        return showingInstance;
    }

    @Override
    public void show(FragmentManager fragmentManager, String s) {
        showingInstance = this;
        super.show(fragmentManager, s);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared here so the next open creates a new fragment instead of updating a dismissed
        // one.
        showingInstance = null;
        super.onDismiss(dialog);
    }

    public void update() {
        initArguments();
        // textView stays null until onCreateView runs; the new text is still kept in message and
        // appears when the view is created.
        if (textView != null) {
            textView.setText(message);
        }
        setCancelable(!option.modal);
    }
}
