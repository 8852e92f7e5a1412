/*
 * Shows small PopupWindows in two ways, both built through the nested fluent PopupBuilder. One is
 * a toast-like popup near the top of the activity window that can dismiss itself after a delay.
 * The other is a popup placed above or below an anchor view and centred on it horizontally.
 * PopupBuilder keeps the PopupWindow it creates and applies each setting straight to it. Offset
 * and gravity are held until show(), which reads them together with the anchor. Call setContent
 * before setSize, because setContent overwrites width and height with the content's measured size.
 */
package cn.dallevan.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.UIHandler;

public class PopupHelper {

    /**
     * Returns null without showing anything when the activity is null or finishing. Otherwise it
     * anchors the popup to the decor view, places it at the top with a vertical offset of
     * dip2px(30), and makes it non-dismissable by tapping.
     */
    public static PopupWindow showAutoDismiss(Activity activity, View view, long delay) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Caps the width at the device width minus twice dip2px(60). For example, if the width is
        // 1080 and dip2px(60) returns 180, the cap is 720.
        int maxWidth = DeviceUtil.getDeviceWidth() - DeviceUtil.dip2px(60.0F) * 2;
        // setContent runs before setSize's arguments are evaluated, so getMeasuredWidth and
        // getMeasuredHeight here read the result of setContent's measure(0, 0).
        PopupWindow pw = new PopupBuilder()
                .setAnchor(activity.getWindow().getDecorView())
                .setContent(view, false)
                .setSize(Math.min(maxWidth, view.getMeasuredWidth()), view.getMeasuredHeight())
                .setOutsideTouchable(false)
                .setOffset(new int[]{0, DeviceUtil.dip2px(30.0F)}, Gravity.TOP)
                .show();

        // A delay of zero or less schedules nothing, and the popup stays until something else
        // dismisses it. A positive delay is multiplied by 1000 before posting.
        if (delay > 0) {
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The popup may already have been dismissed before the delayed task runs, so
                    // isShowing guards against a second dismiss.
                    if (pw != null && pw.isShowing()) {
                        pw.dismiss();
                    }
                }
            }, delay * 1000);
        }
        return pw;
    }

    /**
     * Places the content at the window position computed from the anchor. Tapping the content
     * dismisses it, and touches outside the popup are delivered to it as outside touches.
     */
    public static PopupWindow showAnchored(View anchor, View content) {
        return new PopupBuilder()
                .setAnchor(anchor)
                .setContent(content, true)
                .setOutsideTouchable(true)
                .setOffset(computeAnchorPosition(anchor, content), Gravity.TOP | Gravity.START)
                .show();

    }

    /**
     * Returns window coordinates for a TOP|START popup. x centres the floating view on the anchor
     * and is clamped at 0: an anchor at x 100 and 200 wide with an 80-wide view gives 100 + 100 -
     * 40 = 160. The above/below choice uses the anchor's screen y, while the offsets use its
     * window y.
     */
    private static int[] computeAnchorPosition(View anchor, View floatingView) {
        int[] pos = new int[2];
        int[] location = new int[2];
        int[] windowOffset = new int[2];
        anchor.getLocationOnScreen(location);
        anchor.getLocationInWindow(windowOffset);
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        // measure(0, 0) passes an UNSPECIFIED spec, so the view reports its natural size before it
        // has been laid out.
        floatingView.measure(0, 0);
        int floatingHeight = floatingView.getMeasuredHeight();
        int floatingWidth = floatingView.getMeasuredWidth();
        // The popup goes above the anchor only when there is more screen space above the anchor
        // than the floating view's height; otherwise it sits directly below the anchor's bottom
        // edge.
        boolean onTop = location[1] > floatingHeight;


        int centerX = anchorWidth >> 1;
        int floatingCenterX = floatingWidth >> 1;
        pos[0] = Math.max(windowOffset[0] + centerX - floatingCenterX, 0);
        if (onTop) {
            pos[1] = windowOffset[1] - floatingHeight;
        } else {
            pos[1] = windowOffset[1] + anchorHeight;
        }
        return pos;
    }

    /**
     * Create one builder per popup. show() needs setAnchor and setOffset to have been called
     * first, because it reads anchor, gravity and offset[0..1].
     */
    public static class PopupBuilder {

        private View anchor;
        private View content;
        private int[] offset;
        private int gravity;

        private PopupWindow popup;

        /**
         * Creates the PopupWindow up front with an empty ColorDrawable as its background, so every
         * setter can write to it directly.
         */
        public PopupBuilder() {
            popup = new PopupWindow();

            Drawable bg = new ColorDrawable();
            popup.setBackgroundDrawable(bg);
        }

        /**
         * Sizes the popup to the view's unconstrained measured size. With canDismiss, a click
         * anywhere on the content dismisses the popup.
         */
        public PopupBuilder setContent(View view, boolean canDismiss) {
            content = view;
            view.measure(0, 0);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            popup.setContentView(view);
            popup.setWidth(w);
            popup.setHeight(h);
            if (canDismiss) {
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
            }
            return this;
        }

        public PopupBuilder setSize(int w, int h) {
            popup.setWidth(w);
            popup.setHeight(h);
            return this;
        }

        public PopupBuilder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        /**
         * Whatever the argument, the popup is made touchable and non-focusable, and its
         * interceptor returns false so touches go through normal dispatch. Only the
         * outside-touchable flag follows the argument.
         */
        public PopupBuilder setOutsideTouchable(boolean yes) {
            popup.setTouchable(true);
            popup.setFocusable(false);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popup.setOutsideTouchable(yes);
            return this;
        }

        public PopupBuilder setOffset(int[] offset, int gravity) {
            this.offset = offset;
            this.gravity = gravity;
            return this;
        }

        /**
         * Shows the popup in the anchor's window at offset[0], offset[1] relative to the given
         * gravity, and returns the same PopupWindow so callers can dismiss it later.
         */
        public PopupWindow show() {
            popup.showAtLocation(anchor, gravity, offset[0], offset[1]);
            return popup;
        }

    }

}
