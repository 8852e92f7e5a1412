/*
 * Supplies default share settings: a fixed, ordered list of platform ids and a template share
 * request with a preset title, summary and url.
 */
package com.torbenix.unisdk.umeng.base;

import java.util.ArrayList;

public final class ShareConfigs {

    private ShareConfigs(){
    }

    private static final String[] DEFAULT_SHARE_PLATFORMS = new String[]{
            ModuleShareDef.SharePlatForms.WECHAT,
            ModuleShareDef.SharePlatForms.WECHAT_CIRCLE,
            ModuleShareDef.SharePlatForms.QQ,
            ModuleShareDef.SharePlatForms.QZONE,
            ModuleShareDef.SharePlatForms.MORE
    };

    public static String[] getDefaultSharePlatforms(){
        // Returns the shared array itself, so any write to it changes what every later caller and
        // getDefaultSharePlatformList see.
        return DEFAULT_SHARE_PLATFORMS;
    }

    public static RtShareInfo getShareTemplate(){
        // Each call builds a new instance, which takes the next sequence number.
        RtShareInfo shareInfo = new RtShareInfo();
        shareInfo.setTitle("来乐园，看神点评，享好游戏~");
        shareInfo.setSummary("在乐园，发现一众好游戏");

        shareInfo.setUrl("http://www.sharehost.example/download/");
        return shareInfo;
    }

    static ArrayList<SharePlatform> getDefaultSharePlatformList() {
        // Builds a new list on each call, one SharePlatform per id in array order, ending with the
        // more entry.
        ArrayList<SharePlatform> shareTargetList = new ArrayList<>();
        for (String target : ShareConfigs.getDefaultSharePlatforms()) {
            shareTargetList.add(new SharePlatform(target));
        }
        return shareTargetList;
    }
}
