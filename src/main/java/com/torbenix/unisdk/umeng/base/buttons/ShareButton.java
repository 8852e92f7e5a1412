/*
 * Base for share buttons: each subclass fixes a display word, a key, normal and gray icon names
 * and a platform key through this constructor, and implements the click handler that receives the
 * activity, content and listener.
 */
package com.torbenix.unisdk.umeng.base.buttons;

import android.app.Activity;

import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;

/**
 * abstract share button.
 */
public abstract class ShareButton {
    public String showword;
    public String keyword;
    public String icon;
    public String grayicon;
    public String platform;

    public ShareButton(String word, String key, String icon, String grayicon, String platform) {
        this.showword = word;
        this.keyword = key;
        this.icon = icon;
        this.grayicon = grayicon;
        this.platform = platform;
    }

    public abstract void onShareBtnClick(Activity activity, ShareContent shareContent, UMShareListener shareListener);
}
