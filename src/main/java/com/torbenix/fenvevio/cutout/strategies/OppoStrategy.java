/*
 * Tells LocalCutoutStrategy whether an OPPO device has a notch and how big it is, and the base
 * class turns that size into a region. Presence comes from a package manager system feature. The
 * size is parsed from a system property as right minus left and bottom minus top, with a fixed
 * size used whenever parsing fails.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;

import com.torbenix.fenvevio.cutout.utils.CutoutLog;

/**
 * OPPO marks notch screens with a system feature and gives the notch rectangle in a system
 * property such as "378,0:702,80" (left,top:right,bottom).
 */
public class OppoStrategy extends LocalCutoutStrategy {

    private static final String NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism";

    private static final String NOTCH_PROPERTY = "ro.oppo.screen.heteromorphism";

    /**
     * OPPO's published notch size, used when the property cannot be read.
     */
    private static final int[] DEFAULT_NOTCH_SIZE = new int[]{324, 80};

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        try {
            // Any exception here counts as no notch, so the base class reports the whole screen as
            // safe.
            return activity.getPackageManager().hasSystemFeature(NOTCH_FEATURE);
        } catch (Exception e) {
            CutoutLog.e(getTag(), "hasNotchInScreen Exception");
        }
        return false;
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        String value = getSystemProperty(NOTCH_PROPERTY);
        try {
            // For example, "378,0:702,80" splits into "378,0" and "702,80", which gives a width of
            // 702 - 378 = 324 and a height of 80 - 0 = 80.
            String[] corners = value.split(":");
            String[] leftTop = corners[0].split(",");
            String[] rightBottom = corners[1].split(",");
            int width = Integer.parseInt(rightBottom[0].trim()) - Integer.parseInt(leftTop[0].trim());
            int height = Integer.parseInt(rightBottom[1].trim()) - Integer.parseInt(leftTop[1].trim());
            return new int[]{width, height};
        } catch (Exception e) {
            // An empty property (what getSystemProperty returns on failure) splits into a single
            // piece, so corners[1] throws and ends up here, as does any non-numeric part.
            CutoutLog.w(getTag(), "bad notch property: " + value);
        }
        return DEFAULT_NOTCH_SIZE;
    }

    @Override
    public String getTag() {
        return "OppoStrategy";
    }
}
