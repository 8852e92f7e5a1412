/*
 * Handles command messages for the base handler without drawing anything. When template 900001
 * carries the command "antiAddictionExit", it publishes ON_ANTI_ADDICTION_EXIT with a new
 * SDKParams. consumeMsgOnUI always returns true, so the base removes each command record from the
 * model after it runs; each init gets a new CmdMsgModel.
 */
package cn.dallevan.ftimpl.message.modules.cmd;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.export.SDKEventKey;
import cn.dallevan.ftimpl.message.modules.BaseMsgHandler;
import cn.dallevan.ftimpl.message.modules.ConsumeMsgListener;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;

public class CmdMsgHandler extends BaseMsgHandler<CmdMsgEntity> {

    public static final String TAG = "msg#CmdMsgHandler";

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean consumeMsgOnUI(CmdMsgEntity msg, ConsumeMsgListener listener) {
        LogHelper.d(TAG, "consumeMsgOnUI, msg:" + msg.msgEntityId);
        //防沉迷
        if (900001 == msg.templateId && "antiAddictionExit".equals(msg.command)) {
            EventPublisher.instance().publish(SDKEventKey.ON_ANTI_ADDICTION_EXIT, new SDKParams());
        }
        return true;
    }

    @Override
    public FTMsgModel getCacheKey() {
        return new CmdMsgModel();
    }
}
