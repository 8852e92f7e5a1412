/*
 * Composes the ShareAction for the qq_share_messenger key and checks that com.tencent.mobileqq is
 * installed. Media-only infos share all converted images with the summary as text; otherwise a web
 * medium carries URL, title, summary and the first image as thumbnail.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * compose action for qq sharing.
 */
public class QQFillActionProcessor extends FillActionProcessor {

    @Override
    public boolean accept(RtShareInfo shareInfo, String platform) {
        return "qq_share_messenger".equals(platform);
    }

    @Override
    public void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String targetTarget) {
        UMImage[] umImages = generateThumbnailMedia(context, shareInfo);
        int size = umImages != null ? umImages.length : 0;
        if (shareInfo.isOnlyMedia()) {
            shareAction.withMedias(umImages);
            shareAction.withText(shareInfo.getSummary());
        } else {
            // An empty or null summary is replaced by a single space, so the web description is
            // never empty.
            String text = TextUtils.isEmpty(shareInfo.getSummary()) ? " " : shareInfo.getSummary();
            UMWeb umWeb = new UMWeb(shareInfo.getUrl());
            umWeb.setTitle(shareInfo.getTitle());
            umWeb.setDescription(text);
            if (size>0) {
                umWeb.setThumb(umImages[0]);
            }
            shareAction.withMedia(umWeb);
        }
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        // A missing package gives code 10005 through checkInstalled.
        return checkInstalled(context, "com.tencent.mobileqq");
    }
}
