/*
 * Handles touches on TextView text that carries TouchableSpan ranges. On down it finds the span
 * under the finger, marks it pressed and selects its text. It clears that state when the finger
 * moves off the span, and on up it calls onClick on the span under the finger. getInstance returns
 * one shared instance, so the pressed span and the edge flag are shared by every TextView using
 * it. The edge flag records whether the latest gesture landed on a span, and outside code can read
 * or reset it.
 */
package com.torbenix.fenvevio.touchspan;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private TouchableSpan mPressedSpan;
    private static LinkTouchMovementMethod sInstance;
    /**
     * Set true when a down or up lands on a span, and false after moving off the pressed span or
     * on any other action such as cancel. A down or up on plain text leaves it unchanged.
     */
    private boolean mIsTouchableEdgeTouched;

    public static LinkTouchMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    public boolean isTouchableEdgeTouched() {
        return mIsTouchableEdgeTouched;
    }

    public void setIsTouchableEdgeTouched(boolean isTouchableEdgeTouched) {
        mIsTouchableEdgeTouched = isTouchableEdgeTouched;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The clicked span is whichever one lies under the release point, found afresh here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false, widget);
                mPressedSpan.onClick(widget);

                mIsTouchableEdgeTouched = true;
            }
            mPressedSpan = null;
            Selection.removeSelection(buffer);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true, widget);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));

                mIsTouchableEdgeTouched = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            // Moving within the same span keeps it pressed; leaving it unpresses and deselects it,
            // and nothing presses a span again until a new down.
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan.setPressed(false, widget);
                mPressedSpan = null;
                Selection.removeSelection(buffer);

                mIsTouchableEdgeTouched = false;
            }
        } else {
            // Any other action, such as ACTION_CANCEL, unpresses and clears; the base class sees
            // the event only when a span was pressed.
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false, widget);
                super.onTouchEvent(widget, buffer, event);
            }
            mPressedSpan = null;
            Selection.removeSelection(buffer);

            mIsTouchableEdgeTouched = false;
        }
        // Returns true for every action, so each event counts as handled whether or not a span was
        // hit.
        return true;
    }

    /**
     * Maps the touch into layout coordinates and returns the first TouchableSpan covering the
     * character offset there, or null.
     */
    private TouchableSpan getPressedSpan(TextView widget, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // For example, a touch at x=120 in a view with 16px total left padding and scrollX 30 maps
        // to layout x=134.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal returns the nearest character offset, so a touch past the end of
        // a line maps to that line's end.
        int off = layout.getOffsetForHorizontal(line, x);

        // With a zero-length range, getSpans finds spans that include this offset; when spans
        // overlap, only the first one returned is used.
        TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
        TouchableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
