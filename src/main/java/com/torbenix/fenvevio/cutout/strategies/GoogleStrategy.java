/*
 * Reads the cutout from the platform DisplayCutout attached to the activity's root window insets,
 * an API available from level 28. Bounding rects become Region objects, and the four safe insets
 * are copied in left, top, right, bottom order. The type is EXIST only when at least one rect is
 * reported.
 */
package com.torbenix.fenvevio.cutout.strategies;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.torbenix.fenvevio.cutout.CutoutInfo;

import java.util.ArrayList;
import java.util.List;

public class GoogleStrategy extends CutoutStrategy {

    @Override
    @TargetApi(Build.VERSION_CODES.P)
    @RequiresApi(api = Build.VERSION_CODES.P)
    public CutoutInfo getCutoutInfo(Activity activity) {
        List<CutoutInfo.Region> regionList = null;
        int[] safeInsetArray = null;
        // Stays UNKNOWN, with null regions and insets, when the decor view has no root insets yet,
        // for example before it is attached. On a first lookup CutoutGetter then switches to its
        // default strategy.
        int cutoutType = CutoutInfo.CUTOUT_TYPE_UNKNOWN;
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            List<Rect> rects = null;
            if (displayCutout != null) {
                rects = displayCutout.getBoundingRects();
                regionList = toRegionList(rects);
                safeInsetArray = new int[]{displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(),
                        displayCutout.getSafeInsetBottom()};
            } else {
                // With no cutout, the empty result supplies null regions and zero insets. rects
                // stays null, so the type below becomes NOT_EXIST.
                CutoutInfo noCutoutInfo = CutoutInfo.getNoCutoutInfo(activity);
                regionList = noCutoutInfo.getCutoutRegions();
                safeInsetArray = noCutoutInfo.getSafeInsetArea();
            }
            if (rects != null && rects.size() > 0) {
                cutoutType = CutoutInfo.CUTOUT_TYPE_EXIST;
            } else {
                cutoutType = CutoutInfo.CUTOUT_TYPE_NOT_EXIST;
            }
        }
        return new CutoutInfo(cutoutType, regionList, safeInsetArray);
    }

    /**
     * Returns null instead of an empty list when there are no rects. Example: Rect(100, 0, 300,
     * 80) becomes x 100, y 0, width 200, height 80.
     */
    private List<CutoutInfo.Region> toRegionList(List<Rect> rects) {
        int size = 0;
        if (rects != null) {
            size = rects.size();
        }
        if (size == 0) {
            return null;
        }
        List<CutoutInfo.Region> regionList = new ArrayList<>(size);
        for (Rect rect : rects) {
            CutoutInfo.Region region = new CutoutInfo.Region();
            region.x = rect.left;
            region.y = rect.top;
            region.width = rect.right - rect.left;
            region.height = rect.bottom - rect.top;
            regionList.add(region);
        }
        return regionList;
    }

    @Override
    public String getTag() {
        return "GoogleStrategy";
    }
}
