// Stand-in for the Umeng share SDK's ShareContent (com.umeng.socialize): what a ShareAction
// carries to the target app.
package com.umeng.socialize;

import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;

public class ShareContent {
    public String mText;
    public String subject;
    public BaseMediaObject mMedia;
    public UMImage[] mMedias;
}
