/*
 * Resolves an activity's display cutout through a process-wide singleton that picks one strategy
 * and keeps it. getCutoutInfo returns an empty result when the window is not full screen or the
 * platform is below API 26. Otherwise it reuses the cached strategy if one is set. If none is set,
 * tryGetStrategy chooses one by API level and then by manufacturer. The default strategy takes
 * over whenever no strategy is found, or when the chosen one returns null or an unknown type.
 */
package com.torbenix.fenvevio.cutout;

import android.app.Activity;
import android.os.Build;

import com.torbenix.fenvevio.cutout.strategies.CutoutStrategy;
import com.torbenix.fenvevio.cutout.strategies.DefaultStrategy;
import com.torbenix.fenvevio.cutout.strategies.GoogleStrategy;
import com.torbenix.fenvevio.cutout.strategies.HuaweiStrategy;
import com.torbenix.fenvevio.cutout.strategies.OppoStrategy;
import com.torbenix.fenvevio.cutout.strategies.VivoStrategy;
import com.torbenix.fenvevio.cutout.strategies.XiaomiStrategy;
import com.torbenix.fenvevio.cutout.utils.CutoutLog;
import com.torbenix.fenvevio.cutout.utils.ScreenUtil;

public class CutoutGetter {

    private static final String TAG = "CutoutGetter";

    private final CutoutStrategy mDefaultCutoutStrategy = new DefaultStrategy();
    /**
     * Null until the first full-screen call on API 26 or higher. Once set it is never cleared, so
     * later calls skip both detection and the fallback check.
     */
    private CutoutStrategy mCurrentCutoutStrategy;

    private static final CutoutGetter sInstance = new CutoutGetter();

    private boolean mDebuggable = false;

    public static CutoutGetter getInstance() {
        return sInstance;
    }

    public CutoutInfo getCutoutInfo(Activity activity) {
        if (!ScreenUtil.isFullScreen(activity)) {
            CutoutLog.d(TAG, "is not full screen mode");
            return CutoutInfo.getNoCutoutInfo(activity);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CutoutLog.d(TAG, "the sdk version is lower than 8.0, then return all safe region");
            return CutoutInfo.getNoCutoutInfo(activity);
        }

        // A cached strategy's result is returned as is, even when it is null or of unknown type.
        if (mCurrentCutoutStrategy != null) {
            return mCurrentCutoutStrategy.getCutoutInfo(activity);
        }
        CutoutInfo result = null;

        mCurrentCutoutStrategy = tryGetStrategy();
        if (mCurrentCutoutStrategy != null) {
            result = mCurrentCutoutStrategy.getCutoutInfo(activity);
        }
        // Example: if a manufacturer strategy reports CUTOUT_TYPE_UNKNOWN on the first call, the
        // default strategy replaces it here and then answers every later call.
        if (result == null || result.getCutoutType() == CutoutInfo.CUTOUT_TYPE_UNKNOWN) {
            mCurrentCutoutStrategy = mDefaultCutoutStrategy;
            result = mCurrentCutoutStrategy.getCutoutInfo(activity);
        }
        return result;
    }

    public void setDebuggable(boolean debuggable) {
        mDebuggable = debuggable;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }


    private CutoutStrategy tryGetStrategy() {
        // API level is checked before manufacturer, so on API 28 or higher the DisplayCutout
        // strategy is used on every device. Manufacturer names are compared case-sensitively and
        // must match exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new GoogleStrategy();
        } else if ("HUAWEI".equals(Build.MANUFACTURER)) {
            return new HuaweiStrategy();
        } else if ("OPPO".equals(Build.MANUFACTURER)) {
            return new OppoStrategy();
        } else if ("vivo".equals(Build.MANUFACTURER)) {
            return new VivoStrategy();
        } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
            return new XiaomiStrategy();
        } else {
            return null;
        }
    }
}
