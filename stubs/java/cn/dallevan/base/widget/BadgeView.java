// Stand-in for the view badger library (relocated here as cn.dallevan.base.widget), which is not
// served by Maven Central: a small text badge laid over the corner of a target view, which it
// wraps in a frame; show/hide make it visible or not.
package cn.dallevan.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Wraps a target view in a new FrameLayout at the target's old index and layout params, then lays
 * this text view over its top-end corner with the set margins, starting hidden. show and hide
 * ignore animate and only switch visibility, unlike the view badger library, which fades the badge
 * when animate is true.
 */
public class BadgeView extends TextView {
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr, View target, int tabIndex) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        if (target != null) {
            attach(target);
        }
    }

    public BadgeView(Context context, View target) {
        this(context, (AttributeSet) null, 0, target, 0);
    }

    public BadgeView(Context context, TabWidget parent, int tabIndex) {
        this(context, (AttributeSet) null, 0, parent.getChildTabViewAt(tabIndex), 0);
    }

    private void attach(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(target);
        frame.addView(this);
        applyMargin();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyMargin();
    }

    private void applyMargin() {
        if (getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            params.setMargins(0, verticalMargin, horizontalMargin, 0);
            setLayoutParams(params);
        }
    }

    public void show(boolean animate) {
        setVisibility(VISIBLE);
    }

    public void hide(boolean animate) {
        setVisibility(GONE);
    }
}
