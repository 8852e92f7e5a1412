// Stand-in for the Umeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean): the platforms, each
// with the package of the app that takes its shares (none for MORE, the system chooser).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession", "com.tencent.mm"),
    WEIXIN_CIRCLE("wxtimeline", "com.tencent.mm"),
    QQ("qq", "com.tencent.mobileqq"),
    QZONE("qzone", "com.tencent.mobileqq"),
    SINA("sina", "com.sina.weibo"),
    DROPBOX("dropbox", "com.dropbox.android"),
    KAKAO("kakao", "com.kakao.talk"),
    MORE("more", null);

    private final String mName;
    private final String mPackageName;

    SHARE_MEDIA(String name, String packageName) {
        mName = name;
        mPackageName = packageName;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
