package cn.dallevan.scan.qrcode.core.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A view's background, as DimensionUtils sets it.
 */
public class ViewBackgroundUtil {

    public static void setBackground(View view, Drawable drawable) {
        DimensionUtils.setBackground(view, drawable);
    }
}
