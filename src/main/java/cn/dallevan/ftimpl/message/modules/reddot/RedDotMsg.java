package cn.dallevan.ftimpl.message.modules.reddot;

import cn.dallevan.ftimpl.message.modules.MsgRecord;

/**
 * A red dot message: how many unread items the business bizId has, and how its dot shows
 * (displayMode 0: a dot that goes once seen; otherwise it stays until the count drops).
 */
public class RedDotMsg extends MsgRecord {
    public String bizId;
    public int count;
    public int displayMode;

    public RedDotMsg(MsgRecord common) {
        super(common);
    }
}
