/*
 * Base of the fluent child-layout builders. attach() makes a view current, the setters edit that
 * view's margin params through the subclass's layoutParams(), and flush() adds the view to parent.
 * flush() happens on the next attach() or on build(). A view is added only if it has no parent
 * yet, either at the index set by placeBefore or placeAfter or at the end. build() returns the
 * parent and clears it, so the builder needs setParent before it can be reused.
 */
package cn.dallevan.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import cn.dallevan.base.log.LogHelper;

abstract class LayoutBuilder<Sub, Parent extends ViewGroup> {

    protected Parent parent;
    protected View view;
    /**
     * -1 means append. Otherwise it is the child index to insert the current view at, and it is
     * reset after each flush.
     */
    protected int pendingIndex = -1;

    public LayoutBuilder(Parent parent) {
        this.parent = parent;
    }

    /**
     * While a view is still attached, the parent is left unchanged and only a warning is logged,
     * so a pending view is never added to a different parent than it was configured for.
     */
    public Sub setParent(Parent parent) {
        if (view != null) {
            LogHelper.w("You have to call done() method before layout another ViewGroup.");
            return (Sub) this;
        }
        this.parent = parent;
        return (Sub) this;
    }

    /**
     * Flushes the previously attached view into the parent first, then makes v current for the
     * following setters.
     */
    public Sub attach(View v) {
        flush();
        this.view = v;
        return (Sub) this;
    }

    abstract protected ViewGroup.MarginLayoutParams layoutParams();

    public Sub setWidth(int w) {
        layoutParams().width = w;
        return (Sub) this;
    }

    public Sub wrapWidth() {
        return setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Sub matchWidth() {
        return setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public Sub setHeight(int h) {
        layoutParams().height = h;
        return (Sub) this;
    }

    public Sub wrapHeight() {
        return setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public Sub matchHeight() {
        return setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Writes the same value to both width and height.
     */
    public Sub setSize(int dp) {
        setWidth(dp);
        return setHeight(dp);
    }

    public Sub wrapSize() {
        wrapWidth();
        return wrapHeight();
    }

    public Sub matchSize() {
        matchWidth();
        return matchHeight();
    }

    public Sub setLeftMargin(int margin) {
        layoutParams().leftMargin = margin;
        return (Sub) this;
    }

    public Sub setTopMargin(int margin) {
        layoutParams().topMargin = margin;
        return (Sub) this;
    }

    public Sub setRightMargin(int margin) {
        layoutParams().rightMargin = margin;
        return (Sub) this;
    }

    public Sub setBottomMargin(int margin) {
        layoutParams().bottomMargin = margin;
        return (Sub) this;
    }

    public Sub setHorizontalMargin(int margin) {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        lp.rightMargin = margin;
        lp.leftMargin = margin;
        return (Sub) this;
    }

    public Sub setVerticalMargin(int margin) {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        lp.bottomMargin = margin;
        lp.topMargin = margin;
        return (Sub) this;
    }

    public Sub setMargin(int margin) {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        lp.bottomMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = margin;
        lp.leftMargin = margin;
        return (Sub) this;
    }

    abstract public Sub center();

    abstract public Sub centerHorizontal();

    abstract public Sub centerVertical();

    /**
     * Inserts at the sibling's current index, pushing the sibling one place later. A null sibling
     * is ignored, and one not in the parent only logs a warning and leaves the pending index
     * alone.
     */
    public Sub placeBefore(View view) {
        if (view == null) {
            return (Sub) this;
        }
        int index = parent.indexOfChild(view);
        if (index == -1) {
            LogHelper.w(view + " must be added to parent first.");
        } else {
            pendingIndex = index;
        }
        return (Sub) this;
    }

    /**
     * Inserts just after the sibling: a sibling at index 2 gives index 3.
     */
    public Sub placeAfter(View view) {
        if (view == null) {
            return (Sub) this;
        }
        int index = parent.indexOfChild(view);
        if (index == -1) {
            LogHelper.w(view + " must be added to parent first.");
        } else {
            pendingIndex = index + 1;
        }
        return (Sub) this;
    }

    /**
     * A view that already has a parent is not re-added or moved, but its pending index is still
     * discarded and it stops being current.
     */
    protected void flush() {
        if (view == null) {
            return;
        }
        if (view.getParent() == null) {
            if (pendingIndex != -1) {
                int idx = pendingIndex;
                pendingIndex = -1;
                parent.addView(view, idx);
            } else {
                parent.addView(view);
            }
        }
        pendingIndex = -1;
        view = null;
    }

    /**
     * Flushes the last attached view before handing back the parent and nulling the builder's
     * reference to it.
     */
    public Parent build() {
        flush();
        Parent p = parent;
        this.parent = null;
        return p;
    }

}
