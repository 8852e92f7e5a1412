package cn.melbenex.sdk.utils;

import android.content.Context;

import cn.melbenex.sdk.core.info.ChannelInfo;
import cn.melbenex.sdk.core.info.UserInfo;
import cn.melbenex.sdk.device.info.EnvironmentInfo;
import cn.melbenex.sdk.device.info.GameInfo;
import cn.melbenex.sdk.device.info.GameRoleInfo;
import cn.melbenex.sdk.export.InitParam;

/**
 * Fills the info modules events are built from: game and device once at init, account, role and
 * channel at init and on every update.
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, InitParam param) {
        GameInfo.init(context, param);
        EnvironmentInfo.init(context, param);
        update(context, param);
    }

    /**
     * Only the values the param holds (non-null) replace the current ones.
     */
    public void update(Context context, InitParam param) {
        UserInfo.update(param);
        GameRoleInfo.update(param);
        ChannelInfo.update(param);
    }
}
