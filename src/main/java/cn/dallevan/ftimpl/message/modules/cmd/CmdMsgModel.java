/*
 * Keeps command messages in an in-memory list, locking on the list itself for adds and removes.
 */
package cn.dallevan.ftimpl.message.modules.cmd;

import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.message.modules.FTMsgModel;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

import java.util.ArrayList;
import java.util.List;

public class CmdMsgModel extends FTMsgModel {

    private static final String TAG = "msg#CmdMsgModel";
    private List<CmdMsgEntity> cmdMsgs = new ArrayList<>(4);
    @Override
    protected MsgRecord parseMessage(GsonUtil.QuietJson dataJson, MsgRecord common) {
       // Builds a CmdMsgEntity from the common fields plus the json "command" value, which is
       // empty when absent.
       return parseMsg(dataJson, common);
    }

    @Override
    public void removeMessage(MsgRecord msgEntity) {
        // The cast means only CmdMsgEntity records may be passed here; removal matches by equals
        // and drops the first match.
        remove((CmdMsgEntity) msgEntity);
    }

    @Override
    protected void saveMessage(MsgRecord msgEntity) {
        add((CmdMsgEntity) msgEntity);
    }

    public void remove(CmdMsgEntity cmdMsg) {
        if (cmdMsg != null) {
            synchronized (cmdMsgs) {
                cmdMsgs.remove(cmdMsg);
            }
        }
    }

    @Override
    public void loadData(int currentScene, GetDataCallback callback) {
        // The scene is ignored, and the callback runs synchronously with the list itself rather
        // than a copy, so every stored command is offered in every scene.
        if (callback != null) {
            callback.onGetDataComplete(cmdMsgs);
        }
    }


    protected CmdMsgEntity parseMsg(GsonUtil.QuietJson json, MsgRecord common) {
        CmdMsgEntity cmdMsg = new CmdMsgEntity(common);
        cmdMsg.command = json.getAsString("command", "");
        return cmdMsg;
    }

    protected void add(CmdMsgEntity entity) {
        synchronized (cmdMsgs) {
            cmdMsgs.add(entity);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
