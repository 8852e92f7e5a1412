package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;
import android.os.Build;

import com.torbenix.fenvevio.cutout.CutoutInfo;

/**
 * Fallback that always gives a usable answer. From API 28 it reads the system DisplayCutout; when
 * that is not available yet (no root insets) or on older versions, the whole screen is safe.
 * CutoutGetter keeps this strategy once chosen, so each call reads the cutout again.
 */
public class DefaultStrategy extends CutoutStrategy {

    private final GoogleStrategy mGoogleStrategy = new GoogleStrategy();

    @Override
    public CutoutInfo getCutoutInfo(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            CutoutInfo info = mGoogleStrategy.getCutoutInfo(activity);
            if (info.getCutoutType() != CutoutInfo.CUTOUT_TYPE_UNKNOWN) {
                return info;
            }
        }
        return CutoutInfo.getNoCutoutInfo(activity);
    }

    @Override
    public String getTag() {
        return "DefaultStrategy";
    }
}
