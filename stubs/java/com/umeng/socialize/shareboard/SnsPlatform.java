// Stand-in for the Umeng share SDK's SnsPlatform (com.umeng.socialize.shareboard): one entry of
// the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mShowWord;
    public String mKeyword;

    public SnsPlatform(String showWord, String keyword) {
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
