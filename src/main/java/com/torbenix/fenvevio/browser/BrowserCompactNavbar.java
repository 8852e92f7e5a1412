/*
 * Builds a horizontal navbar whose only control is a round "x" close button, and setTitle does
 * nothing. showCloseBtn creates the button on first use. The click listener is kept in a field, so
 * it reaches the button whether it is set before or after the button exists.
 */
package com.torbenix.fenvevio.browser;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrowserCompactNavbar extends LinearLayout implements BrowserNavbar {
    private TextView closeButton = null;
    private View.OnClickListener onClickListener;

    /**
     * A null option, or hideCloseBtn false, shows the button. Only hideCloseBtn true hides it, and
     * then no button is created yet.
     */
    public BrowserCompactNavbar(Activity activity, BrowserOption option) {
        super(activity);
        initSelf();
        boolean showCloseBtn = true;
        if (option != null) {
            if (option.hideCloseBtn) {
                showCloseBtn = false;
            }
            showCloseBtn(showCloseBtn);
            return;
        }
        showCloseBtn(true);
    }

    private void initSelf() {
        // 0 and 16 are LinearLayout.HORIZONTAL and Gravity.CENTER_VERTICAL, so the button sits
        // vertically centred in a row.
        setOrientation(0);
        setGravity(16);
    }

    private void initCloseButton() {
        this.closeButton = new TextView(getContext());
        this.closeButton.setText("x");
        this.closeButton.setTextColor(-1);
        this.closeButton.setGravity(17);
        this.closeButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        // A 10dp radius is half the 20dp side set below, so the rounded rectangle draws as a
        // filled circle.
        Drawable drawable = createCircleDrawable(10, -11711155);
        // setBackground exists from API 16, and older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            this.closeButton.setBackground(drawable);
        } else {
            this.closeButton.setBackgroundDrawable(drawable);
        }
        int size = BrowserUtils.dp2px(getContext(), 10.0f);
        this.closeButton.setWidth(size * 2);
        this.closeButton.setHeight(size * 2);
        addView(this.closeButton);
    }

    private Drawable createCircleDrawable(int radius, int color) {
        int cr = BrowserUtils.dp2px(getContext(), radius);
        // RoundRectShape takes eight radii, an x and y pair for each of the four corners.
        float[] ra = {cr, cr, cr, cr, cr, cr, cr, cr};
        RoundRectShape roundRectShape = new RoundRectShape(ra, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        Paint paint = shapeDrawable.getPaint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        // Stored so that a button created later in showCloseBtn gets the same listener.
        this.onClickListener = listener;
        TextView textView = this.closeButton;
        if (textView != null) {
            textView.setOnClickListener(listener);
        }
    }

    @Override
    public void showCloseBtn(boolean show) {
        if (show) {
            if (this.closeButton == null) {
                initCloseButton();
                this.closeButton.setOnClickListener(this.onClickListener);
            }
            // 0 is View.VISIBLE and 8 below is View.GONE, so a hidden button takes no space.
            this.closeButton.setVisibility(0);
            return;
        }
        TextView textView = this.closeButton;
        if (textView != null) {
            textView.setVisibility(8);
        }
    }
}
