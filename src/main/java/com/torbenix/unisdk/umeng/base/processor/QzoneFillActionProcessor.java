/*
 * Composes the ShareAction for the qq_share_qzone key: media-only infos share all converted images
 * with the summary as text, otherwise a web medium with URL, title, summary and the first image as
 * thumbnail is attached.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.util.Pair;

import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class QzoneFillActionProcessor extends FillActionProcessor {

    @Override
    public boolean accept(RtShareInfo shareInfo, String platform) {
        return "qq_share_qzone".equals(platform);
    }

    @Override
    public void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String targetTarget) {
        UMImage[] umImages = generateThumbnailMedia(context, shareInfo);
        int size = umImages != null ? umImages.length : 0;
        if (shareInfo.isOnlyMedia()) {
            shareAction.withMedias(umImages);
            shareAction.withText(shareInfo.getSummary());
        } else {
            UMWeb umWeb = new UMWeb(shareInfo.getUrl());
            umWeb.setTitle(shareInfo.getTitle());
            if (size>0) {
                umWeb.setThumb(umImages[0]);
            }
            // Unlike QQFillActionProcessor, the summary is passed as is, so the description may be
            // empty or null here.
            umWeb.setDescription(shareInfo.getSummary());
            shareAction.withMedia(umWeb);
        }
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        // Support is judged by the same package that QQFillActionProcessor checks.
        return checkInstalled(context, "com.tencent.mobileqq");
    }
}
