/*
 * Tells LocalCutoutStrategy whether a vivo device has a notch, by asking the FtFeature class for
 * feature flag VIVO_NOTCH through reflection. The size is not queried but converted from fixed dp
 * values to pixels with the screen density.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;

import com.torbenix.fenvevio.cutout.utils.CutoutLog;

import java.lang.reflect.Method;

/**
 * Queries the vendor FtFeature class by reflection. vivo gives no size API; its published notch
 * size is 100dp wide and 27dp high.
 */
public class VivoStrategy extends LocalCutoutStrategy {

    private static final int VIVO_NOTCH = 0x00000020;

    private static final int NOTCH_WIDTH_DP = 100;

    private static final int NOTCH_HEIGHT_DP = 27;

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            // A null result fails while unboxing to boolean, so that case falls into the generic
            // Exception branch just like a missing class or method.
            hasNotch = (Boolean) isFeatureSupport.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            CutoutLog.e(getTag(), "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "hasNotchInScreen Exception");
        }
        // Every failure leaves this false, so the base class reports no cutout.
        return hasNotch;
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 3.0 the size is
        // 300.5 → 300 by 81.5 → 81, and at 2.75 it is 275.5 → 275 by 74.75 → 74.
        return new int[]{(int) (NOTCH_WIDTH_DP * density + 0.5f), (int) (NOTCH_HEIGHT_DP * density + 0.5f)};
    }

    @Override
    public String getTag() {
        return "VivoStrategy";
    }
}
