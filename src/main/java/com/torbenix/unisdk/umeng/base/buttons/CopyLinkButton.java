/*
 * Defines the copy-link share button with its display, key and icon resource names; its click
 * handler has an empty body, so no share and no listener callback happen here.
 */
package com.torbenix.unisdk.umeng.base.buttons;

import android.app.Activity;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;

/**
 * copy link button.
 */
public class CopyLinkButton extends ShareButton {
    public CopyLinkButton() {
        super("share_copy_link", "share_copy_link",
                "umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl", "fzlj");
    }

    @Override
    public void onShareBtnClick(Activity activity, ShareContent shareContent, final UMShareListener shareListener) {
        // nothing to do
    }
}
