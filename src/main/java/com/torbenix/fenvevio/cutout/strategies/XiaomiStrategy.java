package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;

import com.torbenix.fenvevio.cutout.utils.CutoutLog;

/**
 * MIUI marks notch screens with the system property ro.miui.notch = 1 and gives the size as the
 * system dimens notch_width and notch_height. The user can hide the notch (setting force_black).
 */
public class XiaomiStrategy extends LocalCutoutStrategy {

    private static final String NOTCH_PROPERTY = "ro.miui.notch";

    private static final String FORCE_BLACK = "force_black";

    @Override
    protected boolean hasNotchInScreen(Activity activity) {
        boolean hasNotch = "1".equals(getSystemProperty(NOTCH_PROPERTY));
        int forceBlack = 0;
        // As on Huawei, a hidden notch counts as no notch.
        if (hasNotch) {
            try {
                forceBlack = Settings.Global.getInt(activity.getContentResolver(), FORCE_BLACK, 0);
            } catch (Exception e) {
                CutoutLog.w(getTag(), "get force_black failed:" + e.getMessage());
            }
        }
        return hasNotch && forceBlack == 0;
    }

    @Override
    protected int[] getNotchSize(Activity activity) {
        int[] ret = new int[]{0, 0};
        try {
            Resources res = activity.getResources();
            int widthId = res.getIdentifier("notch_width", "dimen", "android");
            int heightId = res.getIdentifier("notch_height", "dimen", "android");
            if (widthId > 0) {
                ret[0] = res.getDimensionPixelSize(widthId);
            }
            if (heightId > 0) {
                ret[1] = res.getDimensionPixelSize(heightId);
            }
        } catch (Exception e) {
            CutoutLog.e(getTag(), "getNotchSize Exception");
        }
        return ret;
    }

    @Override
    public String getTag() {
        return "XiaomiStrategy";
    }
}
