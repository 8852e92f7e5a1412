// Stand-in for the Umeng share SDK's ShareBoardConfig (com.umeng.socialize.shareboard): the share
// board's looks. The stand-in's board is a plain list; of these it uses the cancel button.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;

    boolean mCancelButtonVisible = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        mCancelButtonVisible = visible;
        return this;
    }

    public ShareBoardConfig setTitleVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setShareboardBackgroundColor(int color) {
        return this;
    }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        return this;
    }

    public ShareBoardConfig setIndicatorColor(int selected, int unselected) {
        return this;
    }

    public boolean isCancelButtonVisible() {
        return mCancelButtonVisible;
    }
}
