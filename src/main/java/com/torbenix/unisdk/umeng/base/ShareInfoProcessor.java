/*
 * Contract for a share processor: accept decides whether it applies, process fills the
 * ShareAction, and checkShareSupport reports whether sharing can proceed.
 */
package com.torbenix.unisdk.umeng.base;

import android.content.Context;
import android.util.Pair;

import com.umeng.socialize.ShareAction;

public interface ShareInfoProcessor {
    boolean accept(RtShareInfo shareInfo, String platform);
    void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String platform);
    Pair<Integer, String> checkShareSupport(Context context);
}
