package com.torbenix.fenvevio.touchspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span with support for click and long click listeners
 * @param <T> Content type passed to the click listener
 */
public class TouchableSpan<T> extends ClickableSpan {

    private OnClickListener<T> mListener;
    private int mNormalTextColor;
    private int mPressedTextColor;
    private int mPressedBackgroundColor;
    private boolean mIsPressed;
    /**
     * Underline is drawn unless it is turned off with setUnderlineEnable(false).
     */
    private boolean mIsUnderlineEnable = true;
    private T mContent;

    public TouchableSpan(T content, int normalTextColor, int pressedTextColor, int pressedBackgroundColor,
                      OnClickListener<T> listener) {
        this.mListener = listener;
        this.mContent = content;
        this.mNormalTextColor = normalTextColor;
        this.mPressedTextColor = pressedTextColor;
        this.mPressedBackgroundColor = pressedBackgroundColor;
    }

    /**
     * Set the text color for both normal and pressed states.
     *
     * @param normalAndPressedTextColor The text color for both normal and pressed states.
     */
    public TouchableSpan(int normalAndPressedTextColor) {
        // No content and no listener are given, so clicks do nothing until setOnClickListener is
        // called.
        this(null, normalAndPressedTextColor, null);
    }

    /**
     * Set the text color for both normal and pressed states.
     *
     * @param content The content will be pass as OnClickListener onClick method argument.
     * @param normalAndPressedTextColor The text color for both normal and pressed states.
     */
    public TouchableSpan(T content, int normalAndPressedTextColor) {
        this(content, normalAndPressedTextColor, null);
    }

    /**
     * Set the text color for both normal and pressed states.
     *
     * @param content The content will be pass as OnClickListener onClick method argument.
     * @param normalAndPressedTextColor The text color for both normal and pressed states.
     * @param onClickListener The OnClickListener callback.
     */
    public TouchableSpan(T content, int normalAndPressedTextColor, OnClickListener<T> onClickListener) {
        // A single color is used for the normal text and the pressed text; the pressed background
        // stays transparent.
        this(content, normalAndPressedTextColor, normalAndPressedTextColor, 0x00000000,
                onClickListener);
    }

    /**
     * Set color to be used for the normal state.
     *
     * @param color The text color for the normal state
     * @return the TouchableSpan object
     */
    public TouchableSpan setNormalTextColor(int color) {
        // Takes effect on the next redraw of the host view, because this setter does not
        // invalidate it.
        this.mNormalTextColor = color;
        return this;
    }

    /**
     * Set color to be used for the pressed state.
     *
     * @param color The text color for the pressed state
     * @return the TouchableSpan object
     */
    public TouchableSpan setPressedTextColor(int color) {
        this.mPressedTextColor = color;
        return this;
    }

    /**
     * Set background color to be used for the pressed state.
     *
     * @param pressedBackgroundColor The background color for the pressed state
     * @return the TouchableSpan object
     */
    public TouchableSpan setPressedBackgroundColor(int pressedBackgroundColor) {
        this.mPressedBackgroundColor = pressedBackgroundColor;
        return this;
    }

    /**
     * Interface to be invoked when this span is clicked.
     */
    public interface OnClickListener<T> {
        /**
         * Called when this span is clicked.
         * @param content The content will be pass as OnClickListener onClick method argument.
         */
        void onClick(T content);
    }

    /**
     * @return The OnClickListener callback instance.
     */
    public OnClickListener getOnClickListener() {
        return mListener;
    }

    /**
     * Set the OnClickListener callback.
     * @param onClickListener The OnClickListener callback
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.mListener = onClickListener;
    }

    /**
     * To set the current state of this span.
     * @param isPressed The current state of presenting.
     * @param targetView The target view which host this span.
     */
    public void setPressed(boolean isPressed, View targetView) {
        mIsPressed = isPressed;
        // Only this method forces a redraw, so updateDrawState runs again with the new state. The
        // setters change colors without redrawing, and targetView must not be null.
        targetView.invalidate();
    }

    /**
     * @param underlineEnable Whether the letter below to draw a horizontal line segment
     */
    public void setUnderlineEnable(boolean underlineEnable) {
        this.mIsUnderlineEnable = underlineEnable;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        // The background is cleared to transparent when not pressed, so the pressed highlight goes
        // away on release.
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : 0x00000000;
        ds.setUnderlineText(mIsUnderlineEnable);
    }

    @Override
    public void onClick(View widget) {
        // Clears the parent's pressed state, so tapping the span does not leave the parent drawn
        // as pressed.
        View parent = (View)widget.getParent();
        if (parent != null) {
            parent.setPressed(false);
        }
        // Without a listener, a click only clears the parent's pressed state.
        if (mListener != null) {
            mListener.onClick(mContent);
            // Only when a listener is set, the edge-touched flag on the shared
            // LinkTouchMovementMethod is reset 100 ms after the click. Without a listener, the
            // flag is left as it was.
            widget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinkTouchMovementMethod.getInstance().setIsTouchableEdgeTouched(false);
                }
            }, 100);
        }
    }

    /**
     * To indicate the caller widget is being long clicked.
     * @param widget The caller widget.
     */
    public void onLongClick(View widget) {

    }

    /**
     * @return The content that was passed to the constructor
     */
    public T getContent() {
        return mContent;
    }
}
