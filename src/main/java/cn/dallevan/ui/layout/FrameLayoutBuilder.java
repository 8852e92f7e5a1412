/*
 * Fluent builder for children of a FrameLayout. It edits the current view's
 * FrameLayout.LayoutParams, creating them on demand. The centre setters replace the gravity
 * outright, while the edge setters OR an edge into the existing gravity. Calling setCenterVertical
 * then setLeft therefore gives CENTER_VERTICAL|LEFT, but setLeft then setCenter drops the LEFT.
 */
package cn.dallevan.ui.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.dallevan.base.utils.Check;

public class FrameLayoutBuilder extends LayoutBuilder<FrameLayoutBuilder, FrameLayout> {

    FrameLayoutBuilder(FrameLayout parent) {
        super(parent);
    }

    @Override
    public FrameLayoutBuilder center() {
        return setCenter();
    }

    @Override
    public FrameLayoutBuilder centerHorizontal() {
        return setCenterHorizontal();
    }

    @Override
    public FrameLayoutBuilder centerVertical() {
        return setCenterVertical();
    }

    /**
     * If no view is attached, layoutParams returns null, the instanceof test fails, and the call
     * changes nothing.
     */
    public FrameLayoutBuilder setCenter() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        return this;
    }

    public FrameLayoutBuilder setCenterHorizontal() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        }
        return this;
    }

    public FrameLayoutBuilder setCenterVertical() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
        }
        return this;
    }

    /**
     * Ors into the current gravity rather than replacing it, so combine edges such as setTop then
     * setLeft. Use a centre setter first if one is wanted.
     */
    public FrameLayoutBuilder setLeft() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity |= Gravity.LEFT;
        }
        return this;
    }

    public FrameLayoutBuilder setRight() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity |= Gravity.RIGHT;
        }
        return this;
    }

    public FrameLayoutBuilder setTop() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity |= Gravity.TOP;
        }
        return this;
    }

    public FrameLayoutBuilder setBottom() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity |= Gravity.BOTTOM;
        }
        return this;
    }

    /**
     * Reuses the view's params only when they are already FrameLayout.LayoutParams. Any other
     * type, or none, is replaced by new WRAP_CONTENT params installed on the view, so sizes and
     * margins set earlier under another params type are lost.
     */
    @Override
    protected ViewGroup.MarginLayoutParams layoutParams() {
        if (view == null) {
            // Check.d(false) flags a call made with no attached view before returning null.
            Check.d(false);
            return null;
        }
        FrameLayout.LayoutParams lp = null;
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        }
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        return lp;
    }

}
