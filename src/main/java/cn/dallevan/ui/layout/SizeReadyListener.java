/*
 * Calls onLayoutReady once, on the first global layout where the view has positive width and
 * height. The caller must register it with the view's ViewTreeObserver, and later layouts are
 * ignored through the pending flag.
 */
package cn.dallevan.ui.layout;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class SizeReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private boolean pending = true;

    public SizeReadyListener(View view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The listener does not unregister itself, so later callbacks keep arriving. Once pending
        // is false, they do nothing.
        if (view.getWidth() > 0 && view.getHeight() > 0 && pending) {
            onLayoutReady(view);
            pending = false;
        }
    }

    public abstract void onLayoutReady(View view);

}
