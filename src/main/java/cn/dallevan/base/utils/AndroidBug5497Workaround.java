package cn.dallevan.base.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

/**
 * A full-screen activity is not resized when the soft keyboard opens (Android issue 5497): the
 * views given are lifted by the keyboard's height while it shows, and put back when it goes.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity, final List<View> views) {
        final View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int hidden = content.getRootView().getHeight() - visible.bottom;
                // under a quarter of the screen is the navigation bar, not a keyboard
                float lift = hidden > content.getRootView().getHeight() / 4 ? -hidden : 0;
                for (View view : views) {
                    if (view != null && view.getTranslationY() != lift) {
                        view.setTranslationY(lift);
                    }
                }
            }
        });
    }
}
