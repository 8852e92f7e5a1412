package com.torbenix.fenvevio.cutout.strategies;

import android.app.Activity;

import com.torbenix.fenvevio.cutout.CutoutInfo;

/**
 * One way of finding the screen cutout. A result of CUTOUT_TYPE_UNKNOWN means this strategy could
 * not decide.
 */
public abstract class CutoutStrategy {

    public abstract CutoutInfo getCutoutInfo(Activity activity);

    public abstract String getTag();
}
