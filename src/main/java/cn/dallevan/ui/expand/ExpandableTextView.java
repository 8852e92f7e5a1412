/*
 * A TextView that decides at measure time whether its text needs an expand toggle and reports the
 * resulting state to an OnMeasureListener on every measure. setLineLimits sets the expandability
 * threshold (displayMaxLines) and the collapsed height (maxLines), and setTextAndState replaces
 * the text and state together. setExpandState switches between unlimited lines and maxLines
 * through a posted applyMaxLines call. The state stays STATE_UNSET until the next measure, then
 * becomes collapse or expand if the text exceeds the threshold, otherwise none.
 */
package cn.dallevan.ui.expand;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ExpandableTextView extends TextView implements ViewTreeObserver.OnPreDrawListener {

    public static final int STATE_UNSET = 0;
    public static final int STATE_NONE = 1;
    public static final int STATE_EXPAND = 2;
    public static final int STATE_COLLAPSE = 3;

    /**
     * Line cap used when collapsed. It stays 0 until setLineLimits is called.
     */
    private int maxLines;
    // 默认展示最大行数
    private int displayMaxLines;
    private int expandState = STATE_UNSET;
    /**
     * Refreshed by onMeasure and setTextAndState, and read by isExpandable.
     */
    private int lineCount; // total lines of the TextView

    private boolean expandByDefault = false;

    private OnMeasureListener measureListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLineLimits(int maxLines, int displayMaxLines) {
        this.maxLines = maxLines;
        this.displayMaxLines = displayMaxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // initial expand state.
        lineCount = getLineCount();
        boolean fisrt = (expandState == STATE_UNSET);
        if (expandState == STATE_UNSET) {
            expandState = isExpandable() ? getDefaultExpandState() : STATE_NONE;
        }

        if (measureListener != null) {
            measureListener.onMeasureCalled(expandState, fisrt);
        }
    }

    private int getDefaultExpandState() {
        // collapsed unless expandByDefault is set
        return expandByDefault ? STATE_EXPAND : STATE_COLLAPSE;
    }

    public void setTextAndState(CharSequence text, int expandState, boolean expandByDefault) {
        this.expandState = expandState;
        this.expandByDefault = expandByDefault;

        // If the new text lays out to the same height as the old one, a layout request is forced
        // so onMeasure runs again and the listener hears the new state. oldH stays -1 when there
        // was no previous layout, which skips this.
        Layout layout = getLayout();
        int oldH = -1;
        if (layout != null) {
            oldH = layout.getHeight();
        }
        super.setText(text);
        lineCount = getLineCount();
        Layout newLayout = getLayout();
        if (newLayout != null && oldH != -1 && oldH == newLayout.getHeight() && isExpandable()) {
            requestLayout();
        }
    }

    /**
     * Posting delays setMaxLines until after the current pass, since this is reached from inside
     * onMeasure through the listener. State none leaves max lines untouched.
     */
    public void setExpandState(int state) {
        expandState = state;
        if (state != STATE_NONE) {
            final boolean isExpanded = (state == STATE_EXPAND);
            post(new Runnable() {
                @Override
                public void run() {
                    applyMaxLines(isExpanded);
                }
            });
        }
    }

    // applies the expand state to the TextView's max lines.
    public void applyMaxLines(boolean isExpanded) {
        setMaxLines(isExpanded ? Integer.MAX_VALUE : maxLines);
    }

    public boolean isExpandable() {
        return lineCount > displayMaxLines || (getLayout() != null && (getLayout().getEllipsisCount(lineCount == 0 ? 0 : lineCount - 1) > 0));
    }

    public int getExpandState() {
        return expandState;
    }

    public void setOnPreDrawListener(OnMeasureListener listener) {
        this.measureListener = listener;
    }

    // not registered with a ViewTreeObserver; lets drawing proceed
    @Override
    public boolean onPreDraw() {
        return true;
    }

    public interface TextExpandListener {
        void onExpandChanged(View textView, int currentExpandState);
    }

    public interface OnMeasureListener {
        void onMeasureCalled(int expandState, boolean isInitPreDraw);
    }
}
