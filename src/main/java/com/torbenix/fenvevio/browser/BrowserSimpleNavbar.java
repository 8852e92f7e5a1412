/*
 * Builds a white horizontal bar with a one-line title on the left and an optional "x" close button
 * on the right. The close button is only created the first time it is shown, so the click listener
 * is kept in a field and attached whenever the button comes into being. This lets
 * setOnCloseButtonClickListener and showCloseBtn be called in either order.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrowserSimpleNavbar extends LinearLayout implements BrowserNavbar {
    private TextView titleLabel;
    private TextView closeButton;
    private OnClickListener onClickListener;

    public BrowserSimpleNavbar(Activity activity, BrowserOption option) {
        super(activity);
        initSelf();
        initTitleTextView();
        // The title is added before the button so the button lands to its right; a null option
        // shows the button.
        showCloseBtn(option == null || !option.hideCloseBtn);
    }

    private void initSelf() {
        setBackgroundColor(Color.WHITE);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = BrowserUtils.dp2px(getContext(), 4);
        // The sides get twice the vertical padding: 8dp left and right, 4dp top and bottom.
        setPadding(padding * 2, padding, padding * 2, padding);
    }

    private void initTitleTextView() {
        final int textSize = BrowserUtils.sp2px(getContext(), 8);
        titleLabel = new TextView(getContext());
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Weight 1 gives the title all the width the weight-0 close button leaves, and long titles
        // are cut with a trailing ellipsis.
        titleLabel.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleLabel.setText("");
        addView(titleLabel);
    }

    private void initCloseButton() {
        final int textSize = BrowserUtils.sp2px(getContext(), 14);
        closeButton = new TextView(getContext());
        closeButton.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        closeButton.setText("x");
        closeButton.setGravity(Gravity.CENTER);
        addView(closeButton);
    }

    @Override
    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    @Override
    public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
        // Kept so that a button created later by showCloseBtn still gets this listener.
        this.onClickListener = onClickListener;
        if (closeButton != null) {
            closeButton.setOnClickListener(this.onClickListener);
        }
    }

    @Override
    public void showCloseBtn(boolean show) {
        if (show) {
            // The first show builds the button; hiding before any show does nothing because no
            // button exists yet.
            if (closeButton == null) {
                initCloseButton();
                closeButton.setOnClickListener(onClickListener);
            }
            closeButton.setVisibility(VISIBLE);
        } else {
            if (closeButton != null) {
                closeButton.setVisibility(GONE);
            }
        }
    }
}
