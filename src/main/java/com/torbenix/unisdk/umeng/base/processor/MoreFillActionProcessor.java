/*
 * Composes the ShareAction for the "more" platform: media-only infos share all converted images,
 * otherwise a web medium is built and the same joined text is used both as its description and as
 * the action text.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class MoreFillActionProcessor extends FillActionProcessor {

    @Override
    public boolean accept(RtShareInfo shareInfo, String platform) {
        return "more".equals(platform);
    }

    @Override
    public void process(Context context, RtShareInfo shareInfo, ShareAction shareAction, String targetTarget) {
        UMImage[] umImages = generateThumbnailMedia(context, shareInfo);
        int size = umImages != null ? umImages.length : 0;
        if (shareInfo.isOnlyMedia()) {
            shareAction.withMedias(umImages);
        } else {
            StringBuilder webUrl = new StringBuilder();
            // Parts are joined with ", ": title "A", summary "B", url "u" give "A, B, u"; an empty
            // summary is skipped, giving "A, u".
            webUrl.append(shareInfo.getTitle()).append(", ");
            if (!TextUtils.isEmpty(shareInfo.getSummary())) {
                webUrl.append(shareInfo.getSummary()).append(", ");
            }
            webUrl.append(shareInfo.getUrl());

            UMWeb umWeb = new UMWeb(shareInfo.getUrl());
            umWeb.setTitle(shareInfo.getTitle());
            // Only the first converted image, which may be null, becomes the thumbnail.
            if (size>0) {
                umWeb.setThumb(umImages[0]);
            }
            umWeb.setDescription(webUrl.toString());
            shareAction.withMedia(umWeb);
            shareAction.withText(webUrl.toString());
        }
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        return new Pair<>(0, "");
    }
}
