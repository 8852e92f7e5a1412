package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.torbenix.fenvevio.cutout.CutoutInfo;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;
import com.torbenix.fenvevio.cutout.utils.ScreenUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the vendor strategies for 8.0 and 8.1, where the system has no cutout API. The vendor
 * only says whether there is a notch and its size; the notch is taken to sit in the middle of the
 * device's top edge, and the region and safe inset follow the activity's orientation.
 */
public abstract class LocalCutoutStrategy extends CutoutStrategy {

    /**
     * Whether the device has a notch that is currently shown.
     */
    protected abstract boolean hasNotchInScreen(Activity activity);

    /**
     * Notch size in pixels as {width, height}, measured with the device upright.
     */
    protected abstract int[] getNotchSize(Activity activity);

    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        if (!hasNotchInScreen(activity)) {
            CutoutLog.d(getTag(), "no notch in screen");
            return CutoutInfo.getNoCutoutInfo(activity);
        }
        int[] notchSize = getNotchSize(activity);
        if (notchSize == null || notchSize.length < 2) {
            CutoutLog.w(getTag(), "notch size unknown");
            return new CutoutInfo(CutoutInfo.CUTOUT_TYPE_UNKNOWN, null, new int[4]);
        }
        int notchWidth = notchSize[0];
        int notchHeight = notchSize[1];

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        CutoutInfo.Region region = new CutoutInfo.Region();
        // left, top, right, bottom
        int[] safeInset = new int[4];
        switch (ScreenUtil.getOrientation(activity)) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // Device top edge on the left.
                region.x = 0;
                region.y = (screenHeight - notchWidth) / 2;
                region.width = notchHeight;
                region.height = notchWidth;
                safeInset[0] = notchHeight;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                // Device top edge on the right.
                region.x = screenWidth - notchHeight;
                region.y = (screenHeight - notchWidth) / 2;
                region.width = notchHeight;
                region.height = notchWidth;
                safeInset[2] = notchHeight;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                region.x = (screenWidth - notchWidth) / 2;
                region.y = screenHeight - notchHeight;
                region.width = notchWidth;
                region.height = notchHeight;
                safeInset[3] = notchHeight;
                break;
            default:
                region.x = (screenWidth - notchWidth) / 2;
                region.y = 0;
                region.width = notchWidth;
                region.height = notchHeight;
                safeInset[1] = notchHeight;
                break;
        }
        List<CutoutInfo.Region> regions = new ArrayList<>(1);
        regions.add(region);
        CutoutLog.d(getTag(), "notch size: " + notchWidth + "x" + notchHeight);
        return new CutoutInfo(CutoutInfo.CUTOUT_TYPE_EXIST, regions, safeInset);
    }

    /**
     * A system property read through the hidden android.os.SystemProperties; "" when unreadable.
     */
    protected String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(c, key, "");
        } catch (Exception e) {
            CutoutLog.e(getTag(), "getSystemProperty Exception");
        }
        return "";
    }
}
