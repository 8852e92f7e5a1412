package cn.dallevan.scan.qrcode.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * dp to pixels on the device's screen, and a view's background.
 */
public class DimensionUtils {

    public static int toPixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return toPixels(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return toPixels(context, dp);
    }

    /**
     * A null drawable clears the background.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Sets drawable as the background when there is one; a null drawable leaves the view as it is.
     */
    public static void applyDrawable(View view, Drawable drawable) {
        if (view != null && drawable != null) {
            setBackground(view, drawable);
        }
    }
}
