package com.torbenix.unisdk.umeng.base.buttons;

import android.app.Activity;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;

/**
 * a board button for a platform that has no native board entry.
 */
public class CustomButton extends ShareButton {
    public CustomButton(String word, String key, String icon, String grayicon, String platform) {
        super(word, key, icon, grayicon, platform);
    }

    @Override
    public void onShareBtnClick(Activity activity, ShareContent shareContent, UMShareListener shareListener) {
        // nothing to do
    }
}
