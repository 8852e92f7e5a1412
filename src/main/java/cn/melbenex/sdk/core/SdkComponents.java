/*
 * Holds one instance of each info module for the process, created with the singleton, so every
 * caller gets the same objects back.
 */
package cn.melbenex.sdk.core;

import cn.melbenex.sdk.core.info.ChannelInfo;
import cn.melbenex.sdk.core.info.UserInfo;
import cn.melbenex.sdk.device.info.EnvironmentInfo;
import cn.melbenex.sdk.device.info.GameInfo;

/**
 * The info modules an event record is built from (ModuleManager fills them).
 */
public class SdkComponents {
    private static final SdkComponents INSTANCE = new SdkComponents();

    /**
     * The fields are final, so a getter never returns a different module. The names differ from
     * the types: clientInfo is a GameInfo, accountInfo a UserInfo and deviceInfo an
     * EnvironmentInfo.
     */
    private final GameInfo clientInfo = new GameInfo();
    /**
     * ChannelInfo and UserInfo keep their values in static fields, so this instance reports the
     * same data as any other.
     */
    private final ChannelInfo channelInfo = new ChannelInfo();
    private final UserInfo accountInfo = new UserInfo();
    private final EnvironmentInfo deviceInfo = new EnvironmentInfo();

    public static SdkComponents getInstance() {
        return INSTANCE;
    }

    public GameInfo getClientInfo() {
        return clientInfo;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public UserInfo getAccountInfo() {
        return accountInfo;
    }

    public EnvironmentInfo getDeviceInfo() {
        return deviceInfo;
    }
}
