// Stand-in for the Umeng share SDK's ShareBoardlistener (com.umeng.socialize.utils): a tap on the
// share board (platform is null for an added button).
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform);
}
