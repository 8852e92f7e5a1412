// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize), a plain share service:
// share() hands the text, link and images to the target app's share intent (started for a
// result; UMShareAPI reports the answer), or answers an error when the app is not installed.
// open() shows the share board as a plain list.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity mActivity;
    private final ShareContent mContent = new ShareContent();
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private final List<SnsPlatform> mButtons = new ArrayList<>();
    private ShareBoardlistener mBoardListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        mContent.mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mContent.mMedia = web;
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        mContent.mMedias = images;
        return this;
    }

    public ShareContent getShareContent() {
        return mContent;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    /**
     * The icon and grayIcon names are ignored in this stub, which shows only the button's showWord
     * as text; Umeng's board uses them as drawable names for the button's icon.
     */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        mButtons.add(new SnsPlatform(showWord, keyword));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void share() {
        UMShareAPI api = UMShareAPI.get(mActivity);
        if (!api.isInstall(mActivity, mPlatform)) {
            mListener.onError(mPlatform, new IllegalStateException("app not installed"));
            return;
        }
        mListener.onStart(mPlatform);
        api.startShare(mActivity, mPlatform, mListener, toIntent());
    }

    private Intent toIntent() {
        String text = mContent.mText;
        String subject = mContent.subject;
        ArrayList<Uri> streams = new ArrayList<>();
        BaseMediaObject media = mContent.mMedia;
        if (media != null) {
            if (TextUtils.isEmpty(text)) {
                text = media.getDescription();
            }
            if (subject == null) {
                subject = media.getTitle();
            }
            if (media instanceof UMWeb) {
                text = TextUtils.isEmpty(text) ? ((UMWeb) media).toUrl() : text + " " + ((UMWeb) media).toUrl();
            }
            addStream(streams, media.getThumbImage());
        }
        if (mContent.mMedias != null) {
            for (UMImage image : mContent.mMedias) {
                addStream(streams, image);
            }
        }
        Intent intent = new Intent(streams.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setPackage(mPlatform.getPackageName());
        intent.setType(streams.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (streams.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else if (streams.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void addStream(List<Uri> streams, UMImage image) {
        Uri uri = image != null ? image.asUri() : null;
        if (uri != null) {
            streams.add(uri);
        }
    }

    /** The board lists the display platforms, then the added buttons; a tap goes to the board listener. */
    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> entries = new ArrayList<>();
        final List<SHARE_MEDIA> platforms = new ArrayList<>();
        for (SHARE_MEDIA platform : mDisplayList) {
            // Each display platform is listed under its internal name (for example "wxsession" for
            // WEIXIN), not under the labelled icon that Umeng's board shows.
            entries.add(new SnsPlatform(platform.getName(), platform.getName()));
            platforms.add(platform);
        }
        for (SnsPlatform button : mButtons) {
            entries.add(button);
            platforms.add(null);
        }
        CharSequence[] words = new CharSequence[entries.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = entries.get(i).mShowWord;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBoardListener.onclick(entries.get(which), platforms.get(which));
                    }
                });
        if (config.isCancelButtonVisible()) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onCancel(null);
                    }
                }
            });
        }
        builder.show();
    }
}
