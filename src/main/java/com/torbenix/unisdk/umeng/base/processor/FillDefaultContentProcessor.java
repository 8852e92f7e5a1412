/*
 * Fills an empty URL, title and summary of a share info from a template given at construction; it
 * accepts every info and platform and reports support as (0, "") unconditionally. Media-only infos
 * are left untouched.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.fenvevio.utils.LogUtil;
import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.torbenix.unisdk.umeng.base.ShareInfoProcessor;
import com.umeng.socialize.ShareAction;

/**
 * Completes the url|title|summary to the default values.
 */
public class FillDefaultContentProcessor implements ShareInfoProcessor {

    private static final String TAG = "umeng#FillDefaultContentProcessor";

    private RtShareInfo template = new RtShareInfo();
    public FillDefaultContentProcessor(RtShareInfo shareInfoTemplate) {
        // The constructor replaces the default empty template, so the template passed in is the
        // one every process call reads.
        template = shareInfoTemplate;
    }

    @Override
    public void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String targetTarget) {
        if (shareInfo.isOnlyMedia()) {
            return;
        }

        // Each field is checked on its own: with title "T", an empty summary and template summary
        // "S", only the summary becomes "S". A template value may itself be empty, and then the
        // field stays empty.
        if (TextUtils.isEmpty(shareInfo.getUrl())) {
            shareInfo.setUrl(template.getUrl());
            LogUtil.e(TAG,
                    String.format(">> ShareInfo processor >> url is missing, replace by: %s", template.getUrl()));
        }
        if (TextUtils.isEmpty(shareInfo.getTitle())) {
            shareInfo.setTitle(template.getTitle());
            LogUtil.e(TAG, String.format(">> ShareInfo processor >> title is missing, replace by: %s",
                    template.getTitle()));
        }
        if (TextUtils.isEmpty(shareInfo.getSummary())) {
            shareInfo.setSummary(template.getSummary());
            LogUtil.e(TAG, String.format(">> ShareInfo processor >> summary is missing, replace by: %s",
                    template.getSummary()));
        }
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        return new Pair<>(0, "");
    }

    @Override
    public boolean accept(RtShareInfo shareInfo, String targetTarget) {
        return true;
    }
}
