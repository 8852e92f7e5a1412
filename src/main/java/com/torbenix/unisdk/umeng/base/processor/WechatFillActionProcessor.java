/*
 * Composes the ShareAction for both wechat keys with identical content: media-only infos share all
 * converted images with the summary as text, otherwise a web medium with URL, title, summary and
 * the first image as thumbnail is attached.
 */
package com.torbenix.unisdk.umeng.base.processor;

import android.content.Context;
import android.util.Pair;

import com.torbenix.unisdk.umeng.base.RtShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * compose action for wechat sharing.
 */
public class WechatFillActionProcessor extends FillActionProcessor {

    @Override
    public boolean accept(RtShareInfo shareInfo, String platform) {
        // Both platform keys map to this one processor, so messenger and timeline shares get the
        // same content here.
        return "wechat_share_messenger".equals(platform)
                || "wechat_share_timeline".equals(platform);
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
            umWeb.setDescription(shareInfo.getSummary());
            if (size>0) {
                umWeb.setThumb(umImages[0]);
            }
            shareAction.withMedia(umWeb);
        }
    }

    @Override
    public Pair<Integer, String> checkShareSupport(Context context) {
        // Both keys check the same package, so when it is missing each reports code 10005.
        return checkInstalled(context, "com.tencent.mm");
    }
}
