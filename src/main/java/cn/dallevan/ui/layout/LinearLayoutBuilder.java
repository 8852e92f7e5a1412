/*
 * Fluent builder for children of a LinearLayout. It edits the current view's
 * LinearLayout.LayoutParams, creating WRAP_CONTENT ones when the view has none or has another
 * type. Each centre setter replaces the child's gravity outright, and setWeight writes the params'
 * weight.
 */
package cn.dallevan.ui.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dallevan.base.utils.Check;

public class LinearLayoutBuilder extends LayoutBuilder<LinearLayoutBuilder, LinearLayout> {

    LinearLayoutBuilder(LinearLayout parent) {
        super(parent);
    }

    @Override
    public LinearLayoutBuilder center() {
        return setCenter();
    }

    @Override
    public LinearLayoutBuilder centerHorizontal() {
        return setCenterHorizontal();
    }

    @Override
    public LinearLayoutBuilder centerVertical() {
        return setCenterVertical();
    }

    /**
     * With no attached view, layoutParams returns null and these setters silently do nothing.
     */
    public LinearLayoutBuilder setCenter() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        return this;
    }

    public LinearLayoutBuilder setCenterHorizontal() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_HORIZONTAL;
        }
        return this;
    }

    public LinearLayoutBuilder setCenterVertical() {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER_VERTICAL;
        }
        return this;
    }

    /**
     * Sets the LinearLayout weight of the current view. The width or height is left unchanged, so
     * it must be set separately.
     */
    public LinearLayoutBuilder setWeight(float weight) {
        ViewGroup.MarginLayoutParams lp = layoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = weight;
        }
        return this;
    }

    /**
     * Reuses existing LinearLayout.LayoutParams. Otherwise it installs new WRAP_CONTENT params on
     * the view, discarding params of any other type.
     */
    @Override
    protected ViewGroup.MarginLayoutParams layoutParams() {
        if (view == null) {
            Check.d(false);
            return null;
        }
        LinearLayout.LayoutParams lp = null;
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        }
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        return lp;
    }

}
