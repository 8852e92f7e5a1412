/*
 * Shares content through the system chooser: the click handler builds an ACTION_SEND intent from
 * the share content, wraps it in a chooser titled from the SDK config, starts it and reports the
 * outcome to the listener.
 */
package com.torbenix.unisdk.umeng.base.buttons;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.File;

/**
 * more button for other apps.
 */
public class MoreButton extends ShareButton {
    public MoreButton() {
        // The platform key "more" is the same value MoreFillActionProcessor accepts.
        super("share_more", "share_more", "umeng_socialize_more",
                "umeng_socialize_more", "more");
    }

    @Override
    public void onShareBtnClick(Activity activity, ShareContent mShareContent, UMShareListener umShareListener) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (mShareContent.mMedia != null) {
            if (mShareContent.mMedia instanceof UMImage) {
                intent.setType("image/*");
                File file = ((UMImage) mShareContent.mMedia).asFileImage();
                if (file != null && file.getPath() != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, SocializeUtils.insertImage(activity, file.getPath()));
                }
            } else {
                intent.setType("text/plain");
            }
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT,
                mShareContent.subject);
        intent.putExtra(Intent.EXTRA_TEXT,
                mShareContent.mText);
        Intent chooserIntent = Intent.createChooser(intent,
                Config.MORE_TITLE);
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(chooserIntent);
            }
            // onResult is reported whenever nothing throws, even when the activity is null or
            // finishing and no chooser opened; an exception from startActivity goes to onError
            // instead.
            umShareListener.onResult(SHARE_MEDIA.MORE);
        } catch (Exception e) {
            umShareListener.onError(SHARE_MEDIA.MORE, e);
        }
    }
}
