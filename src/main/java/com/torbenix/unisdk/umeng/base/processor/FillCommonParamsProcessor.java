/*
 * Processor accepted for any share info with a non-empty URL; unless the info is media-only,
 * process writes the current URL back through setUrl, and checkShareSupport reports (0, "")
 * without any check.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.torbenix.unisdk.umeng.base.ShareInfoProcessor;
import com.umeng.socialize.ShareAction;

public class FillCommonParamsProcessor implements ShareInfoProcessor {
    private static final String PLATFORM = "android";
    private long lastLoginUcid = 0;
    private String lastRtId = "";

    @Override
    public void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String targetTarget) {
        if (shareInfo.isOnlyMedia()) {
            return;
        }

        shareInfo.setUrl(shareInfo.getUrl());
    }

    @Override
    public boolean accept(RtShareInfo shareInfo, String targetTarget) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one rejects the info.
        return !TextUtils.isEmpty(shareInfo.getUrl());
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        return new Pair<>(0, "");
    }
}
