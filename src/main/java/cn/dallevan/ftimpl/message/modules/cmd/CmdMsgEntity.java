/*
 * Command message: the shared MsgRecord fields plus a command string that Gson reads and writes
 * under the key "command".
 */
package cn.dallevan.ftimpl.message.modules.cmd;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.ftimpl.message.modules.MsgRecord;

/**
 * Cmd消息对象
 */
public class CmdMsgEntity extends MsgRecord {

    @Expose
    @SerializedName("command")
    public String command;

    public CmdMsgEntity(MsgRecord entity) {
        super(entity);
    }

    public void copyFrom(CmdMsgEntity lhs) {
        super.copyFrom(lhs);
        this.command = lhs.command;
    }
}
