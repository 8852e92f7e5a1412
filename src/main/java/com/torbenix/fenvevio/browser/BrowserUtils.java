/*
 * Converts dp and sp sizes to whole pixels from the context's display metrics.
 */
package com.torbenix.fenvevio.browser;

import android.content.Context;

public class BrowserUtils {

    /**
     * Rounded to the nearest pixel, e.g. 10dp at density 2.75 gives 28.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also follows the user's font-size setting. With a scaledDensity of 3.0,
        // 14sp gives 14 * 3.0 + 0.5 = 42.5, which the int cast cuts to 42.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
